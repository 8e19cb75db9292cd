/*
 * Draws grey placeholder text inside the list while the empty flag is set. Callers switch state
 * with showEmpty and showData. Both set the accessibility description and request a redraw. The
 * view does not watch its adapter itself.
 */
package cn.lannevo.emergency.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 没有数据时显示"暂无数据"的RecyclerView
 */
public class EmptyRecycleView extends RecyclerView {
    private static final String EMPTY_TEXT = "暂无数据";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean empty;

    public EmptyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp converted to pixels with scaledDensity, so the text follows the user's font-size
        // setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // A ViewGroup skips onDraw by default; without this the placeholder would never appear.
        setWillNotDraw(false);
    }

    public void showEmpty() {
        empty = true;
        setContentDescription(EMPTY_TEXT);
        invalidate();
    }

    public void showData() {
        empty = false;
        setContentDescription(null);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (empty) {
            // Align.CENTER centres the text on half the width, and the baseline sits one third of
            // the way down.
            canvas.drawText(EMPTY_TEXT, getWidth() / 2f, getHeight() / 3f, paint);
        }
    }
}

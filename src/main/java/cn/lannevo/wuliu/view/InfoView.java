/*
 * A single row widget that inflates a layout with a left label, a right value and a divider line
 * into itself, then lets callers fill both texts and show or hide the divider.
 */
package cn.lannevo.wuliu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.wuliu.R;

public class InfoView extends LinearLayout {

    /**
     * Kept so init() can inflate with the constructor's context; every constructor stores it
     * before calling init().
     */
    private Context context;
    private TextView infoLeft;
    private TextView infoRight;
    private View infoLine;

    public InfoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public InfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public InfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this LinearLayout,
     * so findViewById finds the three ids; setData and hiddenLine rely on these fields being set
     * here.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_info_item,this,true);
        infoLeft = findViewById(R.id.info_left);
        infoRight = findViewById(R.id.info_right);
        infoLine = findViewById(R.id.info_line);
    }

    public void setData(String left,String right) {
        infoLeft.setText(left);
        // A null or zero-length right value shows a fixed placeholder instead of leaving the cell
        // blank; the left text is set as given.
        if (TextUtils.isEmpty(right)) {
            infoRight.setText("无");
        } else {
            infoRight.setText(right);
        }
    }

    public void hiddenLine(boolean hidden){
        // INVISIBLE keeps the divider's space in the layout, so the row keeps the same height
        // whether the line is hidden or not.
        infoLine.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

}

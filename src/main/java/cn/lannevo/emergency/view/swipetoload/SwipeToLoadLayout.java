/*
 * Adds pull-up loading to the pull-down refresh layout by watching every touch before it is passed
 * on. A drag upward past the touch slop asks the listener for more, but only while the list with
 * id swipe_target cannot scroll further down. loadingMore works as a latch: it is set before the
 * listener runs and stays set until the caller clears it with setLoadingMore(false). If it is
 * never cleared, no further page is asked for.
 */
package cn.lannevo.emergency.view.swipetoload;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.lannevo.emergency.R;

/**
 * 包着列表(id swipe_target): 在顶部下拉刷新,在底部上拉加载更多
 */
public class SwipeToLoadLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private float downY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY - event.getY() > touchSlop) {
            View target = findViewById(R.id.swipe_target);
            // Each move of one drag comes through here, and setting loadingMore first keeps a long
            // drag to a single call.
            if (loadMoreEnabled && !loadingMore && !isRefreshing() && loadMoreListener != null
                    && target != null && !target.canScrollVertically(1)) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
        // Always passed on, so refreshing and the list's own scrolling still get every event.
        return super.dispatchTouchEvent(event);
    }
}

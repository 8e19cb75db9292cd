/*
 * Refresh callback typed for this package, matching SwipeRefreshLayout's pull-down listener.
 */
package cn.lannevo.emergency.view.swipetoload;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    @Override
    void onRefresh();
}

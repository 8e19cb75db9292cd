/*
 * Callback the pull-up gesture fires to ask for the next page.
 */
package cn.lannevo.emergency.view.swipetoload;

/**
 * 上拉加载更多
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}

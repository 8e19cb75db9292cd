/*
 * List screen on top of BaseFragment: it uses the shared recycle layout, finds its
 * SwipeToLoadLayout and RecyclerView once the view exists, and routes pull-to-refresh and
 * load-more gestures to the subclass's onRefresh and onLoadMore.
 */
package cn.lannevo.emergency.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.emergency.view.swipetoload.OnRefreshListener;
import cn.lannevo.emergency.view.swipetoload.SwipeToLoadLayout;

/**
 * Registers itself as both listeners, so subclasses implement only the two callbacks.
 */
public abstract class RecycleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Both are null until onViewCreated runs.
     */
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView swipeTarget;

    /**
     * Call only after onViewCreated; it stops both the refresh and load-more indicators.
     */
    protected void stopRefresh(){
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * The layout must contain swipeToLoadLayout and swipe_target. super runs first so the
     * swipe-back argument is applied.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeTarget= findViewById(R.id.swipe_target);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    /**
     * Subclasses may return another layout, provided it holds the same two ids.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle;
    }

    @Override
    public abstract void onRefresh();

    @Override
    public abstract void onLoadMore();

}

/*
 * Base fragment for a screen with a custom title bar over a list that supports pull-down refresh
 * and pull-up loading. It uses a fixed layout, looks up the title widgets and the swipe layout
 * with its list target once the view exists, and registers itself as both refresh and load-more
 * listener, so a subclass only implements onRefresh and onLoadMore.
 */
package cn.lannevo.emergency.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.view.EmptyRecycleView;
import cn.lannevo.emergency.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.emergency.view.swipetoload.OnRefreshListener;
import cn.lannevo.emergency.view.swipetoload.SwipeToLoadLayout;

/**
 * 一个封装好了自定义标题栏且能下拉刷新,上拉加载的recycleview的基类fragment
 */
public abstract class RecycleWithTitleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener{
    protected ImageView ivLeft;

    protected TextView tvTitle;

    protected TextView tvRight;

    protected ImageView ivRight;

    protected SwipeToLoadLayout swipeToLoadLayout;

    protected EmptyRecycleView swipeTarget;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化控件
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        // The listeners are attached here because the layout exists only once onViewCreated runs;
        // a subclass overriding this method must call super before touching these fields.
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeTarget = findViewById(R.id.swipe_target);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

    }

    /**
     * Left abstract so each subclass decides what a pull-down reload fetches.
     */
    @Override
    public abstract void onRefresh();

    @Override
    public abstract void onLoadMore();
}

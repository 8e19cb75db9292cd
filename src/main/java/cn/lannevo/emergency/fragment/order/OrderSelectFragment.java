/*
 * Shows a paged list of waybill search results ("运单查询", waybill search) and opens the detail
 * screen for a tapped row. The search text is read from the EditText when Enter is pressed or the
 * search area is tapped. onRefresh then fetches page 0 and replaces the list. onLoadMore fetches
 * page pageNum + 1 and appends it. The data list and pageNum are shared by the two request
 * callbacks and by MyAdapter, which renders data directly. Each successful response enables or
 * disables load-more depending on whether the page held at least 10 rows.
 */
package cn.lannevo.emergency.fragment.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.TransResult;
import cn.lannevo.emergency.view.EmptyRecycleView;
import cn.lannevo.emergency.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.emergency.view.swipetoload.OnRefreshListener;
import cn.lannevo.emergency.view.swipetoload.SwipeToLoadLayout;
import cn.lannevo.wuliu.view.InfoView;

import java.util.ArrayList;
import java.util.List;

public class OrderSelectFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RelativeLayout rlSearch;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView swipeTarget;
    /**
     * The same list instance is kept for the fragment's life so that MyAdapter always reads the
     * current rows: a refresh clears and refills it, and a load-more appends to it.
     */
    private List<TransResult> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Index of the last page merged into data. A successful refresh sets it to 0 and only a
     * successful load-more increments it, so a failed request leaves it unchanged.
     */
    private volatile int pageNum = 0;
    private EditText et;
    /**
     * Starts as an empty string, so the first load on view creation sends an empty search. It is
     * only replaced by the trimmed EditText text when a search is triggered.
     */
    private String searchText = "";
    private LinearLayout llTitleLeft;

    public OrderSelectFragment() {
    }

    /**
     * The bundle is left empty because this screen takes no arguments.
     */
    public static OrderSelectFragment newInstance() {
        Bundle args = new Bundle();
        OrderSelectFragment fragment = new OrderSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        et = findViewById(R.id.et);
        rlSearch = findViewById(R.id.rl_search);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeTarget = findViewById(R.id.swipe_target);
        setPopOrFinish();
        setTitleStr("运单查询");
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // The adapter is attached before the first request, so the list is bound while data is
        // still empty and checkEmpty sees zero rows.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        checkEmpty(data, swipeTarget);
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key starts a search. Returning false leaves the key event for the
                // EditText's normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //点击搜索按钮点逻辑
                    searchText = et.getText().toString().trim();
                    hideSoftInput();
                    onRefresh();
                }
                return false;
            }
        });
        // Tapping the search area does the same as pressing Enter: it captures the text, hides the
        // keyboard and reloads from page 0.
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击搜索按钮点逻辑
                searchText = et.getText().toString().trim();
                hideSoftInput();
                onRefresh();
            }
        });
        // Initial load using the empty searchText.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 0 whatever pageNum holds. The subscription is handed to
        // addToList like every request in this class.
        addToList(Api.transSearch(searchText, 0).subscribeWith(new MyDisposableSubscriber<List<TransResult>>() {
            @Override
            public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
                stopRefreshing();
                swipeTarget.showEmpty();
                closePrograssBar();
            }

            @Override
            public void onSuccess(List<TransResult> list) {
                // Clearing before addAll makes a refresh replace the rows rather than append to
                // them. pageNum is reset to 0 to match the page just fetched.
                data.clear();
                pageNum = 0;
                stopRefreshing();
                data.addAll(list);
                adapter.notifyDataSetChanged();
                checkEmpty(data, swipeTarget);
                closePrograssBar();
                // Here data holds only the refreshed page, so its size is that page's size. For
                // example, 7 rows turn load-more off and 10 rows turn it on.
                if (data.size() < 10) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged. For example, after a refresh (pageNum 0),
        // the first load-more requests page 1.
        addToList(Api.transSearch(searchText, pageNum + 1)
                .subscribeWith(new MyDisposableSubscriber<List<TransResult>>() {
            @Override
            public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
                // pageNum is not advanced on failure, so the next load-more requests the same page
                // again.
                checkEmpty(data, swipeTarget);
                stopRefreshing();
                closePrograssBar();
            }

            @Override
            public void onSuccess(List<TransResult> list) {
                data.addAll(list);
                adapter.notifyDataSetChanged();
                checkEmpty(data, swipeTarget);
                stopRefreshing();
                closePrograssBar();
                // Decided by the page just returned: a page of fewer than 10 rows is the last
                // one. For example, 10 rows plus a 3-row page turns load-more off.
                if (list.size() < 10) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
                // pageNum is incremented only after the rows are appended. After a refresh and two
                // successful load-mores it is 2, and the next request is for page 3.
                pageNum++;
            }
        }));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_select;
    }

    /**
     * Non-static so that it can read the fragment's data list and call getHostActivity and start.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_select_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The row is taken from the holder's current adapter position rather than the position
            // argument.
            final TransResult transResult = data.get(holder.getAdapterPosition());
            holder.tvOrderId.setText(transResult.TRANS_NO);
            holder.info1.setData("委托单号", transResult.TRANS_ORDERNO);
            holder.info2.setData("收货客户", transResult.RECIEVER_NAME);
            holder.info3.setData("收货地址", transResult.TRANS_E_ADDR);
            // Both date fields are passed through formatTime before display.
            holder.info4.setData("要求到达日期", formatTime(transResult.TRANS_REACH_EXP));
            holder.info5.setData("要求回单日期", formatTime(transResult.TRANS_RECEIPT_EXP));
            holder.infoRightTip.setText(transResult.TRANS_STATE_DICT);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // transResult is final so the click listener captures this row. Its ID becomes
                    // the argument that TransDetailDoneFragment reads back in onViewCreated.
                    start(TransDetailDoneFragment.newInstance(transResult.ID));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Looks up each row's child views once, when the row layout is inflated, so binding only sets
     * values.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvOrderId;
        private InfoView info1;
        private InfoView info2;
        private InfoView info3;
        private InfoView info4;
        private InfoView info5;
        private TextView infoLeft;
        private TextView infoRightTip;
        private InfoView info6;

        public VH(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvOrderId = itemView.findViewById(R.id.tv_order_id);
            info1 = itemView.findViewById(R.id.info1);
            info2 = itemView.findViewById(R.id.info2);
            info3 = itemView.findViewById(R.id.info3);
            info4 = itemView.findViewById(R.id.info4);
            info5 = itemView.findViewById(R.id.info5);
            infoLeft = itemView.findViewById(R.id.info_left);
            infoRightTip = itemView.findViewById(R.id.info_right_tip);
            info6 = itemView.findViewById(R.id.info6);
        }
    }
}

/*
 * Shows the detail of one waybill ("运单详情", waybill detail) identified by an ID passed in the
 * fragment arguments. newInstance stores the ID under TRANSID, and onViewCreated reads it back,
 * binds the views and requests the detail. On success, bindData fills the header fields, adds one
 * InfoView row per goods item to llInfos, and sets the receiver and date rows. On failure only a
 * toast is shown, so the views keep whatever the layout defines.
 */
package cn.lannevo.emergency.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.TransDetailResult;
import cn.lannevo.wuliu.view.InfoView;

public class TransDetailDoneFragment extends BaseFragment {
    /**
     * Argument key shared by newInstance, which writes the ID, and onViewCreated, which reads it.
     */
    private static final String TRANSID = "TRANSID";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RelativeLayout head;
    private TextView tvFrom;
    private TextView tvState;
    private TextView tvArrive;
    private TextView tvDanhaoTip;
    private TextView tvTop1;
    private TextView tvTop2;
    private TextView tvGoodTip;
    private LinearLayout llInfos;
    private InfoView info1;
    private InfoView info2;
    private InfoView info3;
    private InfoView info4;
    private InfoView info5;
    private InfoView info6;
    private InfoView info7;
    private InfoView info8;
    private String transId;
    private LinearLayout llTitleLeft;

    public TransDetailDoneFragment() {
    }

    /**
     * This is the only place in this class that sets arguments. If the fragment is created another
     * way, getArguments() in onViewCreated returns null.
     */
    public static TransDetailDoneFragment newInstance(String tranId) {
        Bundle args = new Bundle();
        args.putString(TRANSID, tranId);
        TransDetailDoneFragment fragment = new TransDetailDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transId = getArguments().getString(TRANSID);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        head = findViewById(R.id.head);
        tvFrom = findViewById(R.id.tv_from);
        tvState = findViewById(R.id.tv_state);
        tvArrive = findViewById(R.id.tv_arrive);
        tvDanhaoTip = findViewById(R.id.tv_danhao_tip);
        tvTop1 = findViewById(R.id.tv_top_1);
        tvTop2 = findViewById(R.id.tv_top_2);
        tvGoodTip = findViewById(R.id.tv_good_tip);
        llInfos = findViewById(R.id.ll_infos);
        info1 = findViewById(R.id.info1);
        info2 = findViewById(R.id.info2);
        info3 = findViewById(R.id.info3);
        info4 = findViewById(R.id.info4);
        info5 = findViewById(R.id.info5);
        info6 = findViewById(R.id.info6);
        info7 = findViewById(R.id.info7);
        info8 = findViewById(R.id.info8);
        setPopOrFinish();
        setTitleStr("运单详情");
        // One request is made each time the view is created, and no retry follows a failure.
        addToList(Api.transDetailSearch(transId)
                .subscribeWith(new MyDisposableSubscriber<TransDetailResult>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                    }

                    @Override
                    public void onSuccess(TransDetailResult transDetailResult) {
                        bindData(transDetailResult);
                    }
                }));
    }

    private void bindData(TransDetailResult transDetailResult) {
        // The state text is wrapped in parentheses, so a state value S is shown as "(S)".
        tvState.setText("(" + transDetailResult.TRANS_STATE_DICT + ")");
        tvFrom.setText(transDetailResult.TRANS_B_CITY);
        tvArrive.setText(transDetailResult.TRANS_E_CITY);
        //单号
        tvTop1.setText(transDetailResult.TRANS_NO);
        tvTop2.setText(transDetailResult.TRANS_ORDERNO);
        //货物
        if (transDetailResult.goodsArrData.size() > 0) {
            tvGoodTip.setVisibility(View.VISIBLE);
            for (TransDetailResult.GoodsArrDataBean goodsArrDataBean : transDetailResult.goodsArrData) {
                // Each goods item gets a new InfoView appended to llInfos. Nothing here removes
                // earlier children, so every bindData call adds a further set of rows.
                InfoView infoView = new InfoView(getHostActivity());
                // The goods name is the label, and the count, weight and volume are joined with
                // the units pieces, tonnes and cubic metres. For example, 5, 2.5 and 3 give "5件
                // 2.5吨     3立方米".
                infoView.setData(goodsArrDataBean.GOODS_NAME,
                        goodsArrDataBean.GOODS_NUM +
                                "件     " +
                                goodsArrDataBean.GOODS_WEIGHT +
                                "吨     " +
                                goodsArrDataBean.GOODS_VOL +
                                "立方米");
                llInfos.addView(infoView);
            }
        } else {
            tvGoodTip.setVisibility(View.GONE);
        }
        //中间
        info1.setData("收货客户", transDetailResult.RECIEVER_NAME);
        info4.setData("收货地址", transDetailResult.TRANS_E_ADDR);
        // null is passed if either the contact name or the phone is null. Otherwise the two are
        // joined with no separator, so "A" and "123" give "A123".
        info5.setData("联系人信息", transDetailResult.TRANS_E_RECIEVER == null
                || transDetailResult.TRANS_E_RECIEVER_PHONE == null ?
                null : transDetailResult.TRANS_E_RECIEVER + transDetailResult.TRANS_E_RECIEVER_PHONE);
        // The departure, required-arrival and required-return dates are all passed through
        // formatTime, like the dates in the list screen.
        info6.setData("发车时间", formatTime(transDetailResult.TRANS_DEPART));
        info7.setData("要求到达日期", formatTime(transDetailResult.TRANS_REACH_EXP));
        info8.setData("要求回单日期", formatTime(transDetailResult.TRANS_RECEIPT_EXP));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trans_detail_done;
    }
}

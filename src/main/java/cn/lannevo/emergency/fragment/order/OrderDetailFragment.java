/*
 * Shows one dispatch order's header and its list of waybills, and lets the driver sign the
 * selected waybills with the device's current position attached. newInstance packs the order id
 * and order object into arguments, which onViewCreated unpacks to fill the header, start fetchData
 * and start location updates. fetchData fills the shared data list that MyAdapter renders and
 * whose checked flags the user toggles. The done button either reports that everything is signed
 * or opens a remark dialog whose confirm runs sign. sign first asks the server for an enclosure
 * check, then submits the signature directly or after an extra confirmation, and finally reloads
 * the list.
 */
package cn.lannevo.emergency.fragment.order;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.core.EventTag;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.OrderResult;
import cn.lannevo.emergency.network.result.TransResult;
import cn.lannevo.wuliu.view.InfoView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.track.utils.CommonUtil;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment {
    private LinearLayout llTitleLeft;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout llTop;
    private TextView tvOrderId;
    private InfoView info1;
    private InfoView info2;
    private InfoView info3;
    private RecyclerView recycle;
    private Button btDone;
    /**
     * Bundle keys written by newInstance and read back by onViewCreated; both sides must use these
     * same constants or the reads return null.
     */
    private static final String ORDREID = "ORDREID";
    private static final String ORDERRESULT = "ORDERRESULT";
    private String orderId;
    private OrderResult orderResult;
    /**
     * Waybills of this order; the list object is never replaced, only cleared and refilled, so
     * MyAdapter, which reads it directly, always sees the current rows, and their checked flags
     * are the selection that sign reads.
     */
    private List<TransResult> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Each of the three dialogs is created on first use and reused afterwards, with its content
     * view rebuilt on every show.
     */
    private Dialog errorDialog;
    private Dialog outsideFenceDialog;
    private Dialog confirmDialog;

    public OrderDetailFragment() {

    }

    /**
     * result must not be null, because onViewCreated dereferences its fields without a check.
     */
    public static OrderDetailFragment newInstance(String id, OrderResult result) {
        Bundle args = new Bundle();
        args.putString(ORDREID, id);
        // Stored as Serializable and cast back to OrderResult in onViewCreated, so the type put
        // here must match that cast.
        args.putSerializable(ORDERRESULT, result);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read without a null check, so a fragment built with the empty constructor
        // and no arguments fails here.
        orderId = getArguments().getString(ORDREID);
        orderResult = (OrderResult) getArguments().getSerializable(ORDERRESULT);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        llTop = findViewById(R.id.ll_top);
        tvOrderId = findViewById(R.id.tv_order_id);
        info1 = findViewById(R.id.info1);
        info2 = findViewById(R.id.info2);
        info3 = findViewById(R.id.info3);
        recycle = findViewById(R.id.recycle);
        btDone = findViewById(R.id.bt_done);
        // The adapter is attached before fetchData runs so the notifyDataSetChanged call in its
        // callback reaches a bound list.
        adapter = new MyAdapter();
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recycle.setAdapter(adapter);
        recycle.setNestedScrollingEnabled(false);
        tvOrderId.setText(orderResult.DISPATCH_NO);
        info1.setData("车牌号", orderResult.TRUCK_CODE);
        info2.setData("司机姓名", orderResult.DRIVER_NAME);
        info3.setData("司机电话", orderResult.DRIVER_MOBILE);
        setPopOrFinish();
        setTitleStr("调度单详情");
        // The request is asynchronous, so data stays empty until it answers; rows appear only
        // through the callback.
        fetchData();
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TRANS_REACH comes from the order object passed at creation and is never
                // refreshed here, so a zero value blocks signing for the life of this fragment.
                if (orderResult.TRANS_REACH == 0) {
                    toast("未到货不能签收!");
                    return;
                }
                // flag stays true only when no row has TRANS_SIGN equal to 0; for rows with
                // TRANS_SIGN 1, 0, 1 it ends false and the remark dialog opens. On an empty list,
                // as before fetchData answers, the loop does not run and the all-signed branch is
                // taken.
                boolean flag = true;
                for (TransResult result : data) {
                    if (result.TRANS_SIGN == 0) {
                        flag = false;
                    }
                }
                if (flag) {
                    // No request is sent in this branch; only the refresh event and the toast.
                    postEvent(EventTag.WaitingFragmentNeedRefresh);
                    toast("所有运单都已签收");
                } else {
                    showErrorDialog();
                }
            }
        });
        startLocation();
    }

    /**
     * Opens an editable remark dialog; Cancel just dismisses, while the confirm button dismisses
     * and hands the typed text to sign, which does its own checks on selection and location.
     */
    protected void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup container = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios, null);
        TextView tvDialogTitle = container.findViewById(R.id.tv_dialog_title);
        final EditText tvDialogMsg = container.findViewById(R.id.tv_dialog_msg);
        TextView tvDialogCancle = container.findViewById(R.id.tv_dialog_cancle);
        TextView tvDialogSure = container.findViewById(R.id.tv_dialog_sure);
        tvDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorDialog != null)
                    errorDialog.dismiss();
            }
        });
        tvDialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorDialog != null)
                    errorDialog.dismiss();
                // The text is read at click time and passed on unchanged, so an empty remark is
                // sent as an empty string.
                String s = tvDialogMsg.getText().toString();
                sign(s);
            }
        });
        tvDialogTitle.setText("异常信息");
        tvDialogSure.setText("确认签收");
        tvDialogMsg.setVisibility(View.VISIBLE);
        tvDialogMsg.setEnabled(true);
        // Each show inflates a new layout and replaces the dialog's content, so the listeners set
        // above are the only live ones.
        errorDialog.setContentView(container);
        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.show();
        // The width is applied after show(), stretching the dialog window to the full display
        // width in pixels.
        Display d = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = errorDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        errorDialog.getWindow().setAttributes(p);
    }

    /**
     * Same layout as the remark dialog, but the message field is disabled and filled with a fixed
     * warning; confirm dismisses first and then calls listener with the clicked view, while Cancel
     * or an outside touch drops the action and sends nothing.
     */
    protected void showOutsideFenceDialog(final View.OnClickListener listener) {
        if (outsideFenceDialog == null) {
            outsideFenceDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup container = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios, null);
        TextView tvDialogTitle = container.findViewById(R.id.tv_dialog_title);
        final EditText tvDialogMsg = container.findViewById(R.id.tv_dialog_msg);
        TextView tvDialogCancle = container.findViewById(R.id.tv_dialog_cancle);
        TextView tvDialogSure = container.findViewById(R.id.tv_dialog_sure);
        tvDialogMsg.setText("");
        tvDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outsideFenceDialog != null)
                    outsideFenceDialog.dismiss();
            }
        });
        tvDialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outsideFenceDialog != null)
                    outsideFenceDialog.dismiss();
                listener.onClick(view);
            }
        });
        tvDialogTitle.setText("异常信息");
        tvDialogSure.setText("确认签收");
        tvDialogMsg.setVisibility(View.VISIBLE);
        tvDialogMsg.setEnabled(false);
        tvDialogMsg.setText("您当前在预设围栏外,是否进行签收?");
        outsideFenceDialog.setContentView(container);
        outsideFenceDialog.setCancelable(true);
        outsideFenceDialog.setCanceledOnTouchOutside(true);
        outsideFenceDialog.show();
        Display d = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = outsideFenceDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        outsideFenceDialog.getWindow().setAttributes(p);
    }

    private void sign(final String remark) {

        // Rows that are already signed are left out, although fetchData marks every row with
        // TRANS_SIGN > 0 as checked.
        final List<String> ids = new ArrayList<>();
        // For rows (checked, sign 0), (checked, sign 1) and (unchecked, sign 0), only the first
        // row's ID is collected.
        for (TransResult result : data) {
            if (result.checked && result.TRANS_SIGN == 0) {
                ids.add(result.ID);
            }
        }
        // Nothing is sent when no unsigned row is selected.
        if (ids.size() == 0) {
            toast("请至少选中一个运单进行签收");
            return;
        }
        // cacheLocation stays null until the location listener accepts a fix, so signing is refused
        // until then.
        if (cacheLocation == null) {
            toast("请打开定位权限");
            return;
        }
        // The progress bar opened here is closed on every answer: on failure, before the
        // outside-fence dialog, or when the direct signing request returns.
        startProgressBar("签收中...");
        // ids are joined with commas, e.g. "A1,A3", and the coordinates become strings through
        // concatenation with an empty string.
        addToList(Api.checkEncloureToSign(Joiner.on(",").join(ids), cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "").subscribeWith(new MyDisposableSubscriber<String>() {

            @Override
            public void onServerFail(ErrorResult result) {
                toast(result.message);
                closePrograssBar();
            }

            @Override
            public void onSuccess(final String code) {
                // The code returned by the check picks the branch and is also forwarded as the
                // last argument of beSign in both branches.
                if ("1".equals(code)) {
                    // The bar is closed before the dialog appears; if the user cancels there, no
                    // signing request is made and the bar stays closed.
                    closePrograssBar();
                    showOutsideFenceDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startProgressBar("请求中...");
                            // Coordinates and address are read from cacheLocation again at click time,
                            // so they come from the latest fix, which may differ from the one sent
                            // to the enclosure check.
                            addToList(Api.beSign(Joiner.on(",").join(ids), orderId, remark, cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "", cacheLocation.getAddrStr() + cacheLocation.getLocationDescribe(), code)
                                    .subscribeWith(new MyDisposableSubscriber<String>() {
                                        @Override
                                        public void onServerFail(ErrorResult result) {
                                            toast(result.message);
                                            closePrograssBar();
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            // After a successful signature the list is reloaded,
                                            // so the newly signed rows are drawn with the disabled
                                            // checkbox.
                                            closePrograssBar();
                                            fetchData();
                                            postEvent(EventTag.WaitingFragmentNeedRefresh);
                                            showconfirmDialog();
                                        }
                                    }));
                        }
                    });
                } else {
                    // Same request as in the confirmed branch, sent at once while the bar from
                    // before the check is still showing; the address sent is getAddrStr and
                    // getLocationDescribe joined with no separator, and a null part becomes the
                    // text "null" through string concatenation.
                    addToList(Api.beSign(Joiner.on(",").join(ids), orderId, remark, cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "", cacheLocation.getAddrStr() + cacheLocation.getLocationDescribe(), code)
                            .subscribeWith(new MyDisposableSubscriber<String>() {
                                @Override
                                public void onServerFail(ErrorResult result) {
                                    toast(result.message);
                                    closePrograssBar();
                                }

                                @Override
                                public void onSuccess(String s) {
                                    closePrograssBar();
                                    fetchData();
                                    postEvent(EventTag.WaitingFragmentNeedRefresh);
                                    showconfirmDialog();
                                }
                            }));
                }


            }
        }));
    }

    /**
     * Uses its own confirm layout; only the sure button gets a listener, which just dismisses the
     * dialog.
     */
    protected void showconfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup container = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios_confirm, null);
        TextView tvDialogTitle = container.findViewById(R.id.tv_dialog_title);
        TextView tvDialogMsg = container.findViewById(R.id.tv_dialog_msg);
        TextView tvDialogSure = container.findViewById(R.id.tv_dialog_sure);
        tvDialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null)
                    confirmDialog.dismiss();
            }
        });
        confirmDialog.setContentView(container);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
        Display d = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        confirmDialog.getWindow().setAttributes(p);
    }

    /**
     * Loads the waybills of orderId; on failure only a toast is shown and data keeps its previous
     * rows.
     */
    private void fetchData() {
        addToList(Api.dispatchTransSearch(orderId).subscribeWith(new MyDisposableSubscriber<List<TransResult>>() {
            @Override
            public void onServerFail(ErrorResult result) {
                toast(result.message);
            }

            @Override
            public void onSuccess(List<TransResult> orderResults) {
                // The list is rebuilt from new objects, so selections made on the old rows are
                // lost; signed rows are forced to checked, and the rest keep whatever checked
                // value they arrive with.
                data.clear();
                data.addAll(orderResults);
                for (TransResult r : data) {
                    if (r.TRANS_SIGN > 0) {
                        r.checked = true;
                    }
                }
                // A full refresh is used because the number of rows may have changed.
                adapter.notifyDataSetChanged();
            }
        }));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates stop together with the view, and start again with the next one.
        stopLocation();
    }

    /**
     * Holds the view references of one adapter_trans row, looked up once when the holder is
     * created.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvNum;
        private ImageView checkbox;
        private TextView transId;
        private TextView transReveiver;
        private TextView transReceiverAddress;
        private TextView transYaoqiuTime;

        public VH(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvNum = itemView.findViewById(R.id.tv_num);
            checkbox = itemView.findViewById(R.id.checkbox);
            transId = itemView.findViewById(R.id.trans_id);
            transReveiver = itemView.findViewById(R.id.trans_reveiver);
            transReceiverAddress = itemView.findViewById(R.id.trans_receiver_address);
            transYaoqiuTime = itemView.findViewById(R.id.trans_yaoqiu_time);
        }
    }

    /**
     * Renders data directly from the enclosing fragment, so any change to that list needs a notify
     * call to show.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_trans, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The item is captured as final so the click listeners below act on this row's object;
            // the label counts from 1, so position 2 shows "运单3".
            final TransResult item = data.get(holder.getAdapterPosition());
            holder.tvNum.setText("运单" + (holder.getAdapterPosition() + 1));
            // Set before setClickable, which it would otherwise undo.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only unsigned rows can reach this toggle, since signed rows are made
                    // unclickable below; the whole list is then redrawn so the icon changes.
                    item.checked = !item.checked;
                    notifyDataSetChanged();
                }
            });
            // Three states are drawn: signed rows get the disabled icon, and unsigned rows show on
            // or off according to checked.
            if (item.TRANS_SIGN > 0) {
                holder.checkbox.setClickable(false);
                holder.checkbox.setImageResource(R.drawable.check_disable);
            } else {
                holder.checkbox.setClickable(true);
                if (item.checked) {
                    holder.checkbox.setImageResource(R.drawable.check_on);
                } else {
                    holder.checkbox.setImageResource(R.drawable.check_un);
                }
            }
            holder.transId.setText(item.TRANS_NO);
            holder.transReveiver.setText(item.RECIEVER_NAME);
            // Province and city are joined with a hyphen.
            holder.transReceiverAddress.setText(item.TRANS_E_PRO + "-" + item.TRANS_E_CITY);
            holder.transYaoqiuTime.setText(formatTime(item.TRANS_REACH_EXP));
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body opens the waybill detail for this item, separately from
                    // the checkbox toggle.
                    startFragmentAcitivty(TransDetailFragment.newInstance(item));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * cacheLocation holds the last fix accepted by MyLocationListener and is what sign reads for
     * coordinates and address.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = null;
    public BDLocation cacheLocation = null;


    /**
     * The client is created and started only while mLocationClient is null. stopLocation clears
     * it, so a later call on the same instance starts updates again.
     */
    public void startLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getHostActivity().getApplicationContext());
            initLocation();
            // stopLocation clears the listener together with the client, so every new client gets
            // a fresh listener registered.
            if (myListener == null) {
                myListener = new MyLocationListener();
                mLocationClient.registerLocationListener(myListener);
            }
            mLocationClient.start();
        }
    }


    /**
     * Acts only when both client and listener exist; cacheLocation is not cleared, so the last fix
     * stays available to sign after updates stop.
     */
    public void stopLocation() {
        if (null != mLocationClient && null != myListener) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
            myListener = null;
        }
    }

    /**
     * Must run after mLocationClient is assigned and before start(), as startLocation does; with a
     * scan span of 10000 ms fixes arrive about every 10 seconds, so the cached fix can be that old
     * when signing.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
//定位模式：低功耗
        option.setCoorType("bd09ll");
//返回百度经纬度坐标
        option.setScanSpan(10000);
//定位请求间隔，单位ms
        option.setIsNeedAddress(true);
//需要地址信息
        option.setOpenGps(true);
//使用gps
        option.setLocationNotify(false);
//GPS有效时不按1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);
//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);
//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true);
//stop的时候不杀死定位服务进程
        option.setEnableSimulateGps(false);
//过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * A non-static inner class, so it can write the fragment's cacheLocation.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with a negative latitude or longitude, or at the zero point, are dropped and
            // leave cacheLocation unchanged.
            if (location.getLatitude() < 0 || location.getLongitude() < 0 || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                return;
            }
            // This assignment is the listener's only effect; sign uses whichever fix is stored
            // here at the moment it runs.
            cacheLocation = location;
            // 读取定位详情，结果未使用
            location.getTime();
            location.getLocType();
            location.getLatitude();
            location.getLongitude();
            location.getRadius();
            location.getAddrStr();
            location.getCountry();
            location.getCountryCode();
            location.getCity();
            location.getCityCode();
            location.getDistrict();
            location.getStreet();
            location.getStreetNumber();
            location.getLocationDescribe();
            location.getPoiList();
            location.getBuildingID();
            location.getBuildingName();
            location.getFloor();
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                location.getSpeed();
                location.getSatelliteNumber();
                location.getAltitude();
                location.getDirection();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                location.getOperators();
            } else if (location.getLocType() != BDLocation.TypeOffLineLocation && location.getLocType() != BDLocation.TypeServerError && location.getLocType() != BDLocation.TypeNetWorkException) {
                location.getLocType();
            }
        }
    }

}

/*
 * Lists pending dispatch orders fetched by Api.dispatchSearch and lets the user record three steps
 * on each order in turn, each sent with the device's last cached map fix. onViewCreated loads the
 * list and starts a Baidu LocationClient whose listener keeps cacheLocation current, and tihuo,
 * fache and daohuo refuse to run until that field is set. fache and daohuo first ask the server
 * for a fence check and pass its reply on to the step request, while tihuo goes straight to its
 * prompt. The adapter enables only the button for the first step whose timestamp is still zero,
 * and a successful step stamps that field locally so the row moves on. onDestroyView stops and
 * clears the location client.
 */
package cn.lannevo.emergency.fragment.order;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.EventTag;
import cn.lannevo.emergency.core.MyEvent;
import cn.lannevo.emergency.core.RecycleWithTitleFragment;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.OrderResult;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.track.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class WaitingOrderFragment extends RecycleWithTitleFragment {
    /**
     * Backing list for MyAdapter; onRefresh empties it and refills it from the server, and
     * onBindViewHolder reads rows from it by adapter position.
     */
    private List<OrderResult> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * One dialog reused by showErrorDialog for every step prompt; it is created on first use and
     * afterwards only its content view is replaced, so the cancel and confirm handlers always
     * dismiss this same instance.
     */
    private Dialog errorDialog;
    /**
     * Reused the same way by showconfirmDialog for the success notice.
     */
    private Dialog confirmDialog;
    /**
     * Set and cleared together with mLocationClient by startLocation and stopLocation;
     * stopLocation does nothing unless both are non-null.
     */
    public BDLocationListener myListener;
    /*
    百度地图识别到的定位对象
     */
    public LocationClient mLocationClient = null;
    /*
        缓存的地址
     */
    public BDLocation cacheLocation = null;

    /**
     * The Bundle is empty, so the fragment reads no arguments.
     */
    public static WaitingOrderFragment newInstance() {

        Bundle args = new Bundle();

        WaitingOrderFragment fragment = new WaitingOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Paging is off: onLoadMore is empty and onRefresh replaces the whole list from a single
        // dispatchSearch reply.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        setTitleStr("待处理调度单");
        setPopOrFinish();
        // The list request and the location start run independently, so rows and their buttons can
        // appear before any fix exists; that is why each step method checks cacheLocation first.
        onRefresh();
        requestFormLocation();
    }

    private void requestFormLocation() {
        startLocation();
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the request, so while loading and after a failure the view
        // shows no rows and checkEmpty sees an empty list.
        data.clear();
        adapter.notifyDataSetChanged();
        addToList(Api.dispatchSearch().subscribeWith(new MyDisposableSubscriber<List<OrderResult>>() {
            @Override
            public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
                checkEmpty(data, swipeTarget);
                stopRefreshing();
            }

            @Override
            public void onSuccess(List<OrderResult> list) {
                stopRefreshing();
                // Cleared again on success, so if two refreshes overlap, each reply replaces the
                // list rather than both being appended.
                data.clear();
                data.addAll(list);
                adapter.notifyDataSetChanged();
                checkEmpty(data, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onMainThreadEvent(MyEvent event) {
        super.onMainThreadEvent(event);
        // A WaitingFragmentNeedRefresh event reloads the whole list; every other tag is left to
        // the superclass.
        if (event.getTag().equals(EventTag.WaitingFragmentNeedRefresh)) {
            onRefresh();
        }
    }

    /**
     * Records the step stored in TRANS_REACH: a fence check with the code TRANS_REACH, then the
     * prompt, then beArrival on confirm, then the success notice and a full list reload.
     */
    private void daohuo(final OrderResult item) {
        if (cacheLocation == null) {
            // 定位还没开启？ 没定位是无法进行调度操作的
            toast("请开启定位权限!");
            return;
        }
        // The progress bar is opened before each request and closed in both its success and
        // failure callbacks.
        startProgressBar("请求中...");
        // Coordinates are sent as text built by string concatenation, so a longitude of 116.4
        // becomes "116.4"; they are in the bd09ll type set in initLocation.
        addToList(Api.checkEncloure(item.ID, "TRANS_REACH", cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "")
                .subscribeWith(new MyDisposableSubscriber<String>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        closePrograssBar();
                        toast(errorResult.message);
                    }

                    @Override
                    public void onSuccess(final String s) {
                        closePrograssBar();
                        // The prompt opens for any successful check. Only when the reply equals
                        // "1" is the message area shown with the outside-fence warning; for any
                        // other reply it is hidden and the empty message leaves its text
                        // untouched.
                        showErrorDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != errorDialog) {
                                    errorDialog.dismiss();
                                }
                                // The fence reply s is passed unchanged as the last argument of
                                // beArrival, so the server gets back the same value the prompt was
                                // based on.
                                startProgressBar("请求中...");
                                // The address sent is getAddrStr() joined directly with
                                // getLocationDescribe(). Both are requested in initLocation.
                                // cacheLocation is read when the button is tapped, so it may be a newer
                                // fix than the one used for the fence check.
                                addToList(Api.beArrival(item.ID, cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "", cacheLocation.getAddrStr()+ cacheLocation.getLocationDescribe(), s)
                                        .subscribeWith(new MyDisposableSubscriber<String>() {
                                            @Override
                                            public void onServerFail(ErrorResult errorResult) {
                                                closePrograssBar();
                                                toast(errorResult.message);
                                            }

                                            @Override
                                            public void onSuccess(String o) {
                                                closePrograssBar();
                                                showconfirmDialog();
                                                // Unlike fache and tihuo, a successful arrival also
                                                // reloads the whole list from the server.
                                                onRefresh();
                                                // A non-zero TRANS_REACH puts the row in the final
                                                // state, where onBindViewHolder disables all three
                                                // buttons.
                                                item.TRANS_REACH = System.currentTimeMillis();
                                                adapter.notifyDataSetChanged();
                                            }
                                        })
                                );
                            }
                        },"1".equals(s),"确定到货","确定","1".equals(s) ? "您当前在预设围栏外,是否进行到货?" : "");
                    }
                }));
    }

    /**
     * Same two-request flow as daohuo, with the step code TRANS_DEPART and beDepart, which also
     * receives the fence reply s as its last argument; success posts MainAcitivtyStartTrace
     * instead of reloading the list.
     */
    private void fache(final OrderResult item) {
        if (cacheLocation == null) {
            // 定位还没开启？ 没定位是无法进行调度操作的
            toast("请开启定位权限!");
            return;
        }
        startProgressBar("请求中...");
        addToList(Api.checkEncloure(item.ID, "TRANS_DEPART", cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "")
                .subscribeWith(new MyDisposableSubscriber<String>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        closePrograssBar();
                        toast(errorResult.message);
                    }

                    @Override
                    public void onSuccess(final String s) {
                        closePrograssBar();
                        showErrorDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != errorDialog) {
                                    errorDialog.dismiss();
                                }
                                startProgressBar("请求中...");
                                addToList(Api.beDepart(item.ID, cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "", cacheLocation.getAddrStr()+ cacheLocation.getLocationDescribe(), s)
                                        .subscribeWith(new MyDisposableSubscriber<String>() {
                                            @Override
                                            public void onServerFail(ErrorResult errorResult) {
                                                closePrograssBar();
                                                toast(errorResult.message);
                                            }

                                            @Override
                                            public void onSuccess(String o) {
                                                closePrograssBar();
                                                showconfirmDialog();
                                                // Sent through postEvent after a successful depart;
                                                // this fragment only posts the tag and does not
                                                // handle it in onMainThreadEvent.
                                                postEvent(EventTag.MainAcitivtyStartTrace);
                                                // Setting TRANS_DEPART moves the row on: the next
                                                // bind enables only the TRANS_REACH button.
                                                item.TRANS_DEPART = System.currentTimeMillis();
                                                adapter.notifyDataSetChanged();
                                            }
                                        })
                                );
                            }
                        },"1".equals(s),"确定发车","确定","1".equals(s) ? "您当前在预设围栏外,是否进行发车?" : "");
                    }
                }));
    }

    /**
     * Records the step stored in TRANS_ARRTIME. There is no fence check here, so the prompt never
     * shows a message and bePresent receives no check result.
     */
    private void tihuo(final OrderResult item) {
        if (cacheLocation == null) {
            // 定位还没开启？ 没定位是无法进行调度操作的
            toast("请开启定位权限!");
            return;
        }
        showErrorDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != errorDialog) {
                    errorDialog.dismiss();
                }
                // Coordinates and address are read when confirm is tapped, from whatever fix
                // cacheLocation holds at that moment.
                startProgressBar("请求中...");
                addToList(Api.bePresent(item.ID, cacheLocation.getLongitude() + "", cacheLocation.getLatitude() + "", cacheLocation.getAddrStr()+ cacheLocation.getLocationDescribe())
                        .subscribeWith(new MyDisposableSubscriber<String>() {
                            @Override
                            public void onServerFail(ErrorResult errorResult) {
                                closePrograssBar();
                                toast(errorResult.message);
                            }

                            @Override
                            public void onSuccess(String o) {
                                closePrograssBar();
                                showconfirmDialog();
                                // A non-zero TRANS_ARRTIME lets the next bind enable the
                                // TRANS_DEPART button instead.
                                item.TRANS_ARRTIME = System.currentTimeMillis();
                                adapter.notifyDataSetChanged();
                            }
                        })
                );
            }
        },false,"确定提货","确定","");
    }

    /**
     * Binds data rows to adapter_waiting_order views. Each bind attaches new click listeners that
     * capture that row's OrderResult, so a recycled view always acts on the order it currently
     * shows.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_waiting_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Reads the row by the holder's adapter position rather than the position argument.
            final OrderResult item = data.get(holder.getAdapterPosition());
            holder.tvOrderId.setText(item.DISPATCH_NO);
            holder.tvCarId.setText(item.TRUCK_CODE);
            holder.driverName.setText(item.DRIVER_NAME);
            holder.driverPhone.setText(item.DRIVER_MOBILE);
            holder.tvYundanNum.setText(item.countT);
            holder.orderOrderName.setText(item.DISPATCH_MAN);
            holder.orderOrderTime.setText(formatTime(item.ADD_DATE));
            holder.tvTihuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tihuo(item);
                }
            });
            holder.tvFache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fache(item);
                }
            });
            holder.tvDaohuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    daohuo(item);
                }
            });
            //处理下状态

            if (0 == item.TRANS_ARRTIME) {
                // The first timestamp still zero, checked in the order TRANS_ARRTIME,
                // TRANS_DEPART, TRANS_REACH, decides the single enabled button. For example,
                // TRANS_ARRTIME set and TRANS_DEPART zero enables only tvFache, whatever
                // TRANS_REACH holds; all three set disables every button.
                setEnable(holder.tvTihuo);
                setDisable(holder.tvFache);
                setDisable(holder.tvDaohuo);
            } else if (0 == item.TRANS_DEPART) {
                setDisable(holder.tvTihuo);
                setEnable(holder.tvFache);
                setDisable(holder.tvDaohuo);
            } else if (0 == item.TRANS_REACH) {
                setDisable(holder.tvTihuo);
                setDisable(holder.tvFache);
                setEnable(holder.tvDaohuo);
            } else {
                setDisable(holder.tvTihuo);
                setDisable(holder.tvFache);
                setDisable(holder.tvDaohuo);
            }
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere else on the row opens OrderDetailFragment with the order id
                    // and the row object.
                    startFragmentAcitivty(OrderDetailFragment.newInstance(item.ID, item));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the row's views, looked up once in the constructor by ids from adapter_waiting_order.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private TextView tvOrderId;
        private TextView tvCarId;
        private TextView tvYundanNum;
        private TextView tvTihuo;
        private TextView tvFache;
        private TextView tvDaohuo;
        private LinearLayout llContainer;
        private TextView driverName;
        private TextView driverPhone;
        private TextView orderOrderName;
        private TextView orderOrderTime;

        public VH(View view) {
            super(view);
            llContainer = view.findViewById(R.id.ll_container);
            tvOrderId = view.findViewById(R.id.tv_order_id);
            tvCarId = view.findViewById(R.id.tv_car_id);
            driverName = view.findViewById(R.id.driver_name);
            driverPhone = view.findViewById(R.id.driver_phone);
            tvYundanNum = view.findViewById(R.id.tv_yundan_num);
            orderOrderName = view.findViewById(R.id.order_order_name);
            orderOrderTime = view.findViewById(R.id.order_order_time);
            tvTihuo = view.findViewById(R.id.tv_tihuo);
            tvFache = view.findViewById(R.id.tv_fache);
            tvDaohuo = view.findViewById(R.id.tv_daohuo);
        }
    }

    /**
     * Besides disabling the click, gives the button grey text and the disabled card background so
     * its look matches its state.
     */
    private void setDisable(TextView tv) {
        tv.setEnabled(false);
        tv.setTextColor(Color.parseColor("#ACACAC"));
        tv.setBackgroundResource(R.drawable.shape_card_text_disable);
    }

    /**
     * Counterpart of setDisable: re-enables the click with blue text and the normal card
     * background.
     */
    private void setEnable(TextView tv) {
        tv.setEnabled(true);
        tv.setTextColor(Color.parseColor("#4078EC"));
        tv.setBackgroundResource(R.drawable.shape_card_text);
    }

    /**
     * Shows the shared step prompt. sureListener runs on the confirm button and has to dismiss the
     * dialog itself, as the step methods do; cancel only dismisses. showMsg decides whether the
     * message field is visible at all, and an empty msg leaves the layout's own text in place.
     */
    protected void showErrorDialog(final View.OnClickListener sureListener, boolean showMsg, String sureTitle, String sureText, String msg) {
        if (errorDialog == null) {
            errorDialog = new Dialog(getHostActivity(), R.style.dialog);
        }

        ViewGroup inflate = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios, null);
        //初始化视图
        TextView tvTitle = inflate.findViewById(R.id.tv_dialog_title);
        EditText tvMsg = inflate.findViewById(R.id.tv_dialog_msg);
        TextView tvCancle = inflate.findViewById(R.id.tv_dialog_cancle);
        TextView tvSure = inflate.findViewById(R.id.tv_dialog_sure);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != errorDialog) {
                    errorDialog.dismiss();
                }
            }
        });
        tvSure.setOnClickListener(sureListener);
        tvTitle.setText(sureTitle);
        tvSure.setText(sureText);
        tvMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // The message sits in an EditText that is disabled, so it can be read but not edited.
        tvMsg.setEnabled(false);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }

        // A new view is inflated on every call and replaces the previous content, so listeners
        // from an earlier prompt do not carry over.
        errorDialog.setContentView(inflate);
        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.show();
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // After show(), the window width is set to the display width in pixels from
        // getDefaultDisplay().getWidth(), so the dialog spans the screen.
        WindowManager.LayoutParams lp = errorDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        errorDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows the success notice after a step; its only button dismisses it, and the title and
     * message are whatever dialog_ios_confirm holds as inflated.
     */
    protected void showconfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios_confirm, null);
        //初始化视图
        TextView tvTitle = inflate.findViewById(R.id.tv_dialog_title);
        TextView tvMsg = inflate.findViewById(R.id.tv_dialog_msg);
        TextView tvSure = inflate.findViewById(R.id.tv_dialog_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != confirmDialog) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.setContentView(inflate);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        confirmDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location updates stop with the view; onViewCreated starts them again if the view is
        // recreated.
        stopLocation();
    }

    /**
     * The client is created and started when mLocationClient is null: the first time, and again
     * after stopLocation. Later calls do nothing while the field holds a client.
     */
    public void startLocation() {
        if (mLocationClient == null) {
            // 声明LocationClient类
            mLocationClient = new LocationClient(getHostActivity().getApplicationContext());
            // 配置定位参数
            initLocation();
            // 注册位置监听器
            if (null == myListener) {
                // A listener is created only when none exists; after stopLocation both fields are
                // null, so a restart registers a new listener on the new client.
                myListener = new MyLocationListener();
                mLocationClient.registerLocationListener(myListener);
            }
            //开启定位
            mLocationClient.start();
        }
    }

    /**
     * Called from onDestroyView. It unregisters the listener, stops updates and clears both, so
     * that startLocation starts anew when the view is created again.
     */
    public void stopLocation() {
        //关闭定位服务
        if (mLocationClient != null && null != myListener) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
            myListener = null;
        }
    }

    /**
     * Must run after mLocationClient is created and before start(), which is the order
     * startLocation keeps.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode, with a 10000 ms scan interval, gives a new fix roughly every 10 s.
        // cacheLocation can be up to that old when a step is sent.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置定位模式，高精度，低功耗，仅设备
        // bd09ll is the coordinate type of every longitude and latitude the step methods send.
        option.setCoorType("bd09ll"); // 设置定位结果类型
        option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setOpenGps(true); // 设置是否使用gps
        option.setLocationNotify(false); // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true); // 设置是否需要位置描述信息
        option.setIsNeedLocationPoiList(true); // 设置是否需要返回位置POI信息
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false); // 设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with a negative latitude or longitude, or at the zero point, are dropped.
            // cacheLocation therefore only ever holds a fix that passed both checks, and it stays null
            // until the first such fix arrives.
            if (location.getLatitude() < 0 || location.getLongitude() < 0) {
                return;
            }
            if(CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())){
                return;
            }
            // This is the only place cacheLocation is assigned and nothing clears it, so after
            // stopLocation the last accepted fix stays in place for the step methods.
            cacheLocation = location;
            // 获取定位时间
            location.getTime();
            // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            int error = location.getLocType();
            // 获取纬度信息
            double latitude = location.getLatitude();
            // 获取经度信息
            double longitude = location.getLongitude();
            // 获取定位精准度
            float radius = location.getRadius();
            // 获取地址信息
            String addr = location.getAddrStr();
            // 获取国家信息
            String country = location.getCountry();
            // 获取国家码
            String countryCode = location.getCountryCode();
            // 获取城市信息
            String city = location.getCity();
            // 获取城市编码
            String cityCode = location.getCityCode();
            // 获取区县信息
            String district = location.getDistrict();
            // 获取街道信息
            String street = location.getStreet();
            // 获取街道码
            String streetNumber = location.getStreetNumber();

            // 获取位置描述信息
            String desc = location.getLocationDescribe();

            // 获取地址周边POI信息，POI信息以poiID poiTag的格式组成，poiTag包含poi名称、poi类型（代码），彼此之间以|分隔，各个poi之间以;分隔
            String poilocation = location.getPoiList();

            // 获取室内定位建筑物Id
            String buildingid = location.getBuildingID();

            // 获取室内定位建筑物名称
            String buildingName = location.getBuildingName();

            // 获取室内定位楼层
            String floor = location.getFloor();

            // The location-type branches only read extra values; none of them changes
            // cacheLocation, which is already set above for every accepted fix.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                location.getSpeed(); // 速度 单位：km/h
                location.getSatelliteNumber(); // 卫星数目
                location.getAltitude(); // 海拔高度 单位：米
                location.getDirection(); // 方向
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                location.getOperators(); // 运营商信息
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果，通过requestOfflineLocaiton调用时对应的返回结果
            } else if (location.getLocType() == BDLocation.TypeServerError) {
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            }

        }
    }

}

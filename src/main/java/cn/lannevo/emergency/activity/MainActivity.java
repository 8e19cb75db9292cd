/*
 * Shows a map centred on the device's first location fix. While the signed-in user has an
 * unfinished dispatch order, it redraws that user's recorded track every 60 seconds. checkUnDone
 * asks the server for orders on resume, when the map finishes loading and on a
 * MainAcitivtyStartTrace event. A non-empty result stores the first order and starts both the
 * app's trace service and the RealTimeLocRunnable loop; an empty result or a server failure stops
 * both and clears the drawing. Each loop pass calls getHistoryDots, which queries the trace client
 * and draws the points through MapUtil. The location listener, the loop and these callbacks share
 * trackPoints, isFirstLocate and isRealTimeRunning.
 */
package cn.lannevo.emergency.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseActivity;
import cn.lannevo.emergency.core.EventTag;
import cn.lannevo.emergency.core.IntentWrapper;
import cn.lannevo.emergency.core.MyEvent;
import cn.lannevo.emergency.fragment.HelpFragment;
import cn.lannevo.emergency.fragment.order.OrderSelectFragment;
import cn.lannevo.emergency.fragment.order.WaitingOrderFragment;
import cn.lannevo.emergency.fragment.person.PersonalCenterFragment;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.OrderResult;
import cn.lannevo.emergency.util.logger.MyLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.track.utils.CommonUtil;
import com.baidu.track.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private RelativeLayout rlOrderSelect;
    private RelativeLayout rlWaiting;
    private RelativeLayout rlPerson;
    private LinearLayout llHelp;
    private MapView map;

    private BaiduMap mBaiduMap;
    private PowerManager powerManager = null;
    private MapUtil mapUtil = null;
    /**
     * Holds the points currently drawn: either the single first-fix point from MyLocationListener
     * or the converted track from getHistoryDots. Each path clears the list before refilling it.
     */
    private List<LatLng> trackPoints = new ArrayList<>();
    private SortType sortType = SortType.asc;

    /**
     * The handler is created during field initialization, so it binds to the looper of the thread
     * that builds the activity. Every loop pass therefore runs on the main thread.
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;
    /**
     * This flag stops startRealTimeLoc from starting a second loop. Each pass also checks it, so a
     * running loop stops reposting itself once the flag turns false.
     */
    private boolean isRealTimeRunning = false;
    /**
     * Holds the first order from the last non-empty dispatch search; getHistoryDots does nothing
     * while it is null.
     */
    private OrderResult undoneOrder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissions();
        map = findViewById(R.id.map);
        rlOrderSelect = findViewById(R.id.rl_order_select);
        rlWaiting = findViewById(R.id.rl_waiting);
        rlPerson = findViewById(R.id.rl_person);
        llHelp = findViewById(R.id.ll_help);
        setClick();
        App.getInstance().clearCompresFilePath();
        powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);

        // On API 23 and above, if the app is not exempt from battery optimization, this asks the
        // user to exempt it. The try keeps onCreate from crashing if startActivity cannot launch
        // that settings screen.
        if(Build.VERSION.SDK_INT>=23){
            String packageName = getHostActivity().getApplication().getPackageName();
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        initBaiduMap();
        IntentWrapper.whiteListMatters(this, "轨迹服务的持续运行");
    }

    private void setClick() {
        rlOrderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(OrderSelectFragment.newInstance());
            }
        });
        rlWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(WaitingOrderFragment.newInstance());
            }
        });
        rlPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(PersonalCenterFragment.newInstance());
            }
        });
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(HelpFragment.newInstance());
            }
        });
    }


    public void startRealTimeLoc(int interval) {
        // Only one loop may run at a time. Each successful checkUnDone calls this with 60, and the
        // call is ignored while a loop is live.
        if (isRealTimeRunning) {
            return;
        }
        isRealTimeRunning = true;
        // post runs the first pass immediately and each pass reposts itself, so the track is
        // fetched now and then every interval seconds.
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    public void stopRealTimeLoc() {
        // Clearing the flag means a pass that is already running will not post another one, and
        // removeCallbacks drops any pass still waiting in the queue.
        isRealTimeRunning = false;
        if (realTimeHandler != null && realTimeLocRunnable != null) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
    }

    @Override
    public void onMainTheadEvent(MyEvent myEvent) {
        super.onMainTheadEvent(myEvent);
        if (myEvent.getTag().equals(EventTag.MainAcitivtyStartTrace)) {
            // The search is deferred by 10 ms through llHelp's message queue instead of running
            // inside the event callback.
            llHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("onMainTheadEvent");
                    checkUnDone();
                }
            }, 10);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down in this order: release MapUtil, stop the loop so no later pass runs, then
        // stop the location client that getFirstLoacation created in onCreate.
        mapUtil.clear();
        stopRealTimeLoc();
        mLocationClient.stop();
    }

    private void getHistoryDots() {
        if (undoneOrder == null) {
            return;
        }
        MyLog.d(undoneOrder);
        // ADD_DATE is in milliseconds while the trace request takes seconds, hence the division by
        // 1000.
        long startTime = undoneOrder.ADD_DATE / 1000;

        // Caps the window at just under a day. For an order added 30 hours ago, startTime becomes
        // (now − 86,400,000 ms)/1000 + 60, which is 23 h 59 min before now. An order added 2 hours
        // ago starts at its own ADD_DATE.
        if (System.currentTimeMillis() - undoneOrder.ADD_DATE >= (24 * 60 * 60 * 1000)) {
            startTime = (System.currentTimeMillis() - (24 * 60 * 60 * 1000)) / 1000 + 60;
        }

        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest();
        MyLog.d(startTime + "'");
        historyTrackRequest.setServiceId(App.getInstance().serviceId);
        // Points are looked up by the signed-in user's id over this time window, so the order only
        // decides where the window starts.
        historyTrackRequest.setEntityName(UserModel.getInstance().getUserId());
        historyTrackRequest.setStartTime(startTime);
        historyTrackRequest.setEndTime(System.currentTimeMillis() / 1000);
        // Requests only page 1, holding up to 5000 points, with server-side processing that
        // removes noise and thins the points.
        historyTrackRequest.setPageIndex(1);
        historyTrackRequest.setProcessed(true);
        historyTrackRequest.setPageSize(5000);
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(true);
        processOption.setNeedVacuate(true);
        historyTrackRequest.setProcessOption(processOption);
        App.getInstance().mClient.queryHistoryTrack(historyTrackRequest, new OnTrackListener() {
            // 历史轨迹回调
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                int total = response.getTotal();
                // The list is cleared before the status check. On a non-zero status the callback
                // returns without redrawing.
                trackPoints.clear();
                MyLog.d("total" + total);
                if (0 != response.getStatus()) {
                    return;
                } else if (0 == total) {
                    toast("没有轨迹数据");
                } else {
                    List<TrackPoint> points = response.getTrackPoints();
                    if (null != points) {
                        for (TrackPoint trackPoint : points) {
                            // Skips points at zero coordinates and converts the rest to map
                            // coordinates; drawHistoryTrack then draws them in ascending order, as
                            // set by sortType.
                            if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(),
                                    trackPoint.getLocation().getLongitude())) {
                                trackPoints.add(MapUtil.convertTrace2Map(trackPoint.getLocation()));
                            }
                        }
                    }
                    mapUtil.drawHistoryTrack(trackPoints, sortType);
                }
            }
        });
    }

    private void initBaiduMap() {
        mBaiduMap = map.getMap();
        mapUtil = MapUtil.getInstance();
        // init receives the same MapView that onCreate looked up.
        mapUtil.init(findViewById(R.id.map));
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        // checkUnDone first runs once the map has loaded. onResume also calls it, so right after
        // startup two searches can be in flight at once.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                checkUnDone();
            }
        });

        getFirstLoacation();
    }

    private void checkUnDone() {
        MyLog.d("checkformActivity");
        Api.dispatchSearch().subscribeWith(new MyDisposableSubscriber<List<OrderResult>>() {
            @Override
            public void onServerFail(ErrorResult result) {
                // A failed search is handled like having no order: the trace is stopped, the loop
                // is stopped and the track is cleared.
                App.getInstance().stopTrace();
                stopRealTimeLoc();
                clearDots();
            }

            @Override
            public void onSuccess(List<OrderResult> data) {
                //如果有任务
                if (data.size() > 0) {
                    // Only the first order in the list is tracked.
                    undoneOrder = data.get(0);
                }

                if (data.size() > 0) {
                    App.getInstance().startTrace();
                    MainActivity.this.startRealTimeLoc(60);
                } else {
                    App.getInstance().stopTrace();
                    MainActivity.this.stopRealTimeLoc();
                    MainActivity.this.clearDots();
                }
            }
        });
    }

    private void clearDots() {
        // Only a real track of more than one point is discarded, and isFirstLocate is reset so the
        // next fix recentres the map. A lone first-fix point is kept and redrawn.
        if (trackPoints.size() > 1) {
            trackPoints.clear();
            isFirstLocate = true;
        }

        mapUtil.drawHistoryTrack(trackPoints, sortType);
        // Starts the location client again, since the listener stops it after the first fix.
        getFirstLoacation();
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkUnDone();
    }

    private BDLocation tempLocation;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();


    /**
     * A self-reposting task. Each pass fetches and draws the track, then schedules itself interval
     * seconds later (60 gives 60,000 ms), for as long as isRealTimeRunning stays true.
     */
    class RealTimeLocRunnable implements Runnable {
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            if (isRealTimeRunning) {
                getHistoryDots();
                realTimeHandler.postDelayed(this, interval * 1000);
            }
        }
    }

    static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    private void getFirstLoacation() {
        // The client is created, configured and given the listener only once; later calls just
        // start it again.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            initLocation();
            mLocationClient.registerLocationListener(myListener);
        }
        mLocationClient.start();
        MyLog.d("定位");
    }

    /**
     * Set to false by the location listener once the map is centred, and set back to true by
     * clearDots; declared volatile.
     */
    private volatile boolean isFirstLocate = true;

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode with scanSpan 0 asks for a single fix per start. The bd09ll
        // coordinates are passed straight into LatLng below without conversion.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");

        // 0: locate only once
        option.setScanSpan(0);

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(false);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(true);

        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix is stored in tempLocation, including the ones ignored below.
            tempLocation = location;
            if (isFirstLocate) {
                // While waiting for the first fix, a fix with a negative latitude or longitude is
                // rejected, and so is a zero point. In both cases isFirstLocate stays true, so a
                // later fix can still centre the map.
                if (location.getLatitude() < 0 || location.getLongitude() < 0) {
                    return;
                }
                if (!CommonUtil.isZeroPoint(location.getLatitude(),
                        location.getLongitude())) {
                    LatLng latLng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    isFirstLocate = false;
                    // Centres at zoom level 19 and replaces the track list with this single point,
                    // so the map shows it as the current position.
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(latLng, 19.0f);
                    trackPoints.clear();
                    trackPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                    mapUtil.drawHistoryTrack(trackPoints, sortType);
                    mBaiduMap.animateMapStatus(msu);

                    //关闭定位
                    mLocationClient.stop();
                }
            }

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

            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                location.getSpeed();
                location.getSatelliteNumber();
                location.getAltitude();
                location.getDirection();

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                location.getOperators();
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {

            } else if (location.getLocType() == BDLocation.TypeServerError) {

            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

            } else {
                location.getLocType();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back sends the user to the home screen, so pressing back does not finish this activity
        // or stop its loop.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        getHostActivity().startActivity(intent);
    }
}

/*
 * A started, unbound background service keeps a media helper playing and polls order state on a
 * timer to switch app-wide tracing on or off. onCreate builds the helper and a daemon timer and
 * publishes the instance through a static field. Each start command restarts playback, but the
 * poll is scheduled only once. Each poll stops the service when no credentials are saved;
 * otherwise it queries dispatch orders and starts or stops tracing.
 */
package cn.lannevo.wuliu.view.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.OrderResult;
import cn.lannevo.emergency.util.logger.MyLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AcquireService extends Service {

    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance is
     * alive.
     */
    private static AcquireService instance;
    private Timer timer;

    /**
     * Prevents a second schedule when onStartCommand is delivered again for the running service.
     */
    private volatile boolean timerStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        doInitialize();
        AcquireService.instance = this;
    }

    public static AcquireService getInstance() {

        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        doStart();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void checkOrderState(){
        MyLog.d("checkformservice");
        // Missing credentials end polling and the service instead of making a request.
        if(!UserModel.getInstance().hasUserNameAndPwd()){
            doStop();
            return;
        }
        Api.dispatchSearch().subscribeWith(new MyDisposableSubscriber<List<OrderResult>>() {
            @Override
            public void onServerFail(ErrorResult result) {
                App.getInstance().stopTrace();
            }

            @Override
            public void onSuccess(List<OrderResult> list) {
                // Two returned orders turn tracing on, while an empty list turns it off, the same
                // as a server failure.
                if(list.size()>0){
                    App.getInstance().startTrace();
                }else{
                    App.getInstance().stopTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mediaPlayerHelper.stop();
        timer.cancel();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private synchronized void doInitialize() {
        mediaPlayerHelper = new MediaPlayerHelper(this);
        // Passing true makes the timer thread a daemon, so it does not keep the process alive by
        // itself.
        timer = new Timer(true);
    }

    private synchronized void doStart() {
        // A playback failure is only printed, so the poll below is still scheduled.
        try {
            mediaPlayerHelper.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(timerStarted){
            return;
        }
        timerStarted = true;
        // poll the order state right away, then every five minutes
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkOrderState();
            }
        }, 0, 5 * 60 * 1000);
    }

    public synchronized void doStop() {
        mediaPlayerHelper.stop();
        timer.cancel();
        // stopSelf leads to onDestroy, which stops the helper and cancels the timer again and
        // clears the static instance.
        stopSelf();
    }
}

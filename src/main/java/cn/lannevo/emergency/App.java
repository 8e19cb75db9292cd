/*
 * Application entry point. onCreate stores the singleton, reads the trace service id and
 * initialises preferences and toasts. For a user with saved credentials, it also sets up tracking.
 * initBaiduTrace builds the trace client and a Trace keyed by the user id, then starts
 * AcquireService. startTrace and stopTrace act on that pair and do nothing until it exists.
 */
package cn.lannevo.emergency;

import android.app.Application;
import android.content.Intent;

import cn.lannevo.emergency.core.SPUtils;
import cn.lannevo.emergency.core.ToastTool;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.util.OssUploadUtils;
import cn.lannevo.wuliu.view.service.AcquireService;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.umeng.message.PushAgent;

import java.io.File;

public class App extends Application {
    private static App instance;

    /** 轨迹服务id */
    public long serviceId;
    /**
     * Created together with mTrace in initBaiduTrace, so whenever it is non-null mTrace is set
     * too.
     */
    public LBSTraceClient mClient;
    private Trace mTrace;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serviceId = getResources().getInteger(R.integer.trace_service_id);
        SPUtils.init(this);
        ToastTool.init(this);
        // 已登录过的用户由闪屏页重新登录,那里不会初始化轨迹
        if (UserModel.getInstance().hasUserNameAndPwd()) {
            initBaiduTrace();
        }
    }

    /** 以用户id为轨迹实体,并开启后台轮询服务 */
    public void initBaiduTrace() {
        // Stops the trace from any earlier call before the client and trace are replaced, so a
        // second login does not leave the old one running.
        stopTrace();
        mClient = new LBSTraceClient(this);
        mTrace = new Trace(serviceId, UserModel.getInstance().getUserId());
        startService(new Intent(this, AcquireService.class));
    }

    public void startTrace() {
        if (mClient != null) {
            mClient.startTrace(mTrace);
        }
    }

    public void stopTrace() {
        if (mClient != null) {
            mClient.stopTrace(mTrace);
        }
    }

    public void removeUmengPush() {
        PushAgent.getInstance(this).disable();
    }

    /** 清空上传前压缩的图片 */
    public void clearCompresFilePath() {
        // listFiles returns null when the folder cannot be read; only files directly inside it are
        // deleted.
        File[] files = OssUploadUtils.compressDir(this).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

/*
 * Shared base for the app's activities. Each instance is registered on the default EventBus from
 * onCreate until onDestroy. Subscriptions passed to addToList are disposed together on destroy,
 * and the progress dialog is dismissed then too. Helpers cover runtime permission requests, one
 * reusable blocking progress dialog, toasts and opening a fragment in FragmentHolderActivity.
 */
package cn.lannevo.emergency.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.lannevo.emergency.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */
public class BaseActivity extends SupportActivity {
    /**
     * Checked together in requestPermissions; only the ones not yet granted are requested.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    private Dialog progressDialog;
    // 请求的订阅放在这里,页面销毁时一并取消
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从创建到销毁都注册,被遮住时也能收到事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes away keeps the dialog from outliving the activity.
        closePrograssBar();
        // Disposing cancels pending requests so their callbacks cannot touch this destroyed page;
        // CompositeDisposable disposes anything added afterwards at once.
        compositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    protected void addToList(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    protected Activity getHostActivity() {
        return this;
    }

    protected void toast(String msg) {
        ToastTool.toast(msg);
    }

    /** 申请定位、存储、相机等运行时权限 */
    protected void requestPermissions() {
        // Before API 23 permissions are granted at install and checkSelfPermission does not exist.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted no system dialog appears.
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[missing.size()]), 100);
        }
    }

    protected void startProgressBar(String msg) {
        // The dialog is built once and reused; later calls only change the text and show it if
        // hidden, so repeated calls never stack dialogs.
        if (null == progressDialog) {
            progressDialog = new Dialog(this, R.style.dialog);
            progressDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView message = progressDialog.findViewById(R.id.tv_message);
        // A null or empty msg falls back to the default wait text.
        message.setText(TextUtils.isEmpty(msg) ? "请稍等...." : msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void closePrograssBar() {
        // Does nothing if no dialog was ever created or it is already hidden, so onDestroy can
        // call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void startFragmentAcitivty(BaseFragment fragment) {
        FragmentHolderActivity.startFragmentInNewActivity(this, fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(MyEvent myEvent) {
    }
}

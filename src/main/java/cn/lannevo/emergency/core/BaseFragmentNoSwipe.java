/*
 * A second fragment base with the same lifecycle wiring as BaseFragment: layout inflation, the
 * host activity, EventBus registration between onStart and onDestroyView, and RxJava disposal. It
 * drops the swipe-back argument and most view helpers. Its progress indicator is the platform
 * ProgressDialog, shown whenever the fragment is added rather than only when visible. findViewById
 * returns a plain View, so callers cast.
 */
package cn.lannevo.emergency.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.emergency.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */
public abstract class BaseFragmentNoSwipe extends SupportFragment implements IDialogController {
    /**
     * Offered to subclasses; not read in this class.
     */
    protected static final int PAGESIZE = 15;

    // Indicate fragment swipe back enable
    public static final String SWIPBACKENABLE = "SWIPBACKENABLE";

    /**
     * Runtime simple name, so each subclass reports its own tag.
     */
    private String TAG=getClass().getSimpleName();

    /**
     * Cached in onCreateView; findViewById returns null until then.
     */
    private ViewGroup mRootViewGroup;

    /**
     * Set in onAttach, with onCreate falling back to getActivity() if onAttach got null.
     */
    private Activity activity;
    /**
     * Spinner dialog built lazily on first startProgressBar and reused afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Cleared, not disposed, in onDestroyView, so it stays usable if the view is recreated.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // for titlebar
    private TextView tv_title;

    // for dialog
    Dialog dialog;

    /**
     * Always set to this; getDialogController returns this without reading it.
     */
    private IDialogController dialogController;

    /**
     * 返回Tag
     */
    protected String getTAG(){
        return TAG;
    }

    /**
     * Layout that the final onCreateView inflates.
     */
    protected abstract int getLayoutResId();

    /**
     * Subscriptions added here are disposed when the view is destroyed.
     */
    protected void addToList(Disposable disposable){
        compositeDisposable.add(disposable);
    }


    /**
     * A null activity returns early, leaving both fields unset for onCreate's fallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (null == activity) {
            return;
        }
        dialogController = this;
        this.activity = activity;
    }

    protected Activity getHostActivity() {
        return activity;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == activity) {
            activity = getActivity();
        }
    }

    /**
     * 显示Toast
     *
     * @param msg
     */
    protected void toast(String msg) {
        ToastTool.toast(msg);
    }

    /**
     * Plays the slide-from-right transition after launching.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }

    /**
     * Inflates with no parent and keeps the root for findViewById.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return mRootViewGroup;
    }

    /**
     * No arguments are read here, so fragments of this base may be created without them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns a plain View, so callers must cast; the result is null before the view exists or
     * when the id is absent.
     */
    protected View findViewById(int id) {
        if (mRootViewGroup == null) {
            return null;
        }
        return mRootViewGroup.findViewById(id);
    }

    /**
     * onStart may repeat, and EventBus throws on double registration, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register on EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closing the dialog, clearing the subscriptions and unregistering all happen together when
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closePrograssBar();
        compositeDisposable.clear();
        // Register off EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(MyEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {
    }

    /**
     * Does nothing if the layout lacks tv_title.
     */
    protected void setTitleStr(String title) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * The iv_left view must be an ImageView. Unlike BaseFragment, its visibility is left
     * unchanged. A click pops to the previous fragment, or finishes the activity when none exists.
     */
    protected void setPopOrFinish() {
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        if (null != iv_left) {
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPreFragment() != null) {
                        pop();
                    } else {
                        getHostActivity().finish();
                    }
                }
            });
        }

    }

    /**
     * Delivered to every registered subscriber, this fragment included.
     */
    protected void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    protected void postEvent(EventTag eventTag) {
        EventBus.getDefault().post(new MyEvent(eventTag));
    }

    /**
     * These toasts appear only while the fragment is visible.
     */
    protected void showErrorDataToast() {
        if (isVisible()) {
            toast("数据获取失败，请稍后再试！");
        }

    }

    protected void showNoNetworkToast() {
        if (isVisible()) {
            toast("暂无网络连接，请稍后再试！");
        }
    }

    protected void showErrorNetworkToast() {
        if (isVisible()) {
            toast("连接网络失败，请稍后再试！");
        }
    }

    /**
     * Requires only that the fragment be added, so it can show while the fragment is hidden. A
     * null or empty msg falls back to a default waiting text.
     */
    protected void startProgressBar(String msg) {
        if (!isAdded()) {
            return;
        }
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage("请稍等....");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already closed.
     */
    protected void closePrograssBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Ignores every argument in this class.
     */
    @Override
    public void showDialog(String title, String msg, String cancleText, String okText, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener leftListener, View.OnClickListener rightListener) {
    }

    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * True while the fragment is resumed, regardless of any dialog.
     */
    @Override
    public boolean isShowing() {
        return isResumed();
    }

    @Override
    public boolean isVisibled() {
        return isVisible();
    }


    /**
     * Returns this fragment as its own dialog controller.
     */
    protected IDialogController getDialogController() {
        return this;
    }



}

/*
 * Base fragment for screens built on the Fragmentation library's SupportFragment: it inflates the
 * layout named by the subclass and supplies helpers for the title bar, toasts, a progress dialog,
 * a delete-confirmation dialog, drop-down arrows and list empty states. The host activity saved in
 * onAttach (or onCreate as a fallback) backs every dialog, resource lookup and finish call.
 * onStart registers the fragment on the default EventBus. onDestroyView closes the progress
 * dialog, disposes the RxJava subscriptions gathered through addToList and unregisters.
 * findViewById searches only the root view from onCreateView, so the view helpers find nothing and
 * do nothing until that view exists.
 */
package cn.lannevo.emergency.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.lannevo.emergency.util.common.DateUtil;
import cn.lannevo.emergency.view.EmptyRecycleView;
import cn.lannevo.emergency.view.swipetoload.SwipeToLoadLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends SupportFragment implements IDialogController {
    /**
     * Constants offered to subclasses; none of these three is read inside this class.
     */
    protected static final int LEADER = 2;
    protected static final int PAGESIZE = 15;

    protected static final String LIFTID = "liftID";

    /**
     * Runtime simple name, so each subclass gets its own tag rather than this base class's name.
     */
    private String TAG=getClass().getSimpleName();

    // Indicate fragment swipe back enable
    public static final String SWIPBACKENABLE = "SWIPBACKENABLE";

    /**
     * Cached in onCreateView; while it is null, findViewById returns null.
     */
    private ViewGroup mRootViewGroup;

    /**
     * Set in onAttach, or in onCreate from getActivity() when onAttach left it null.
     */
    private Activity activity;
    /**
     * Both dialogs are built lazily on first use and then reused on later calls.
     */
    private Dialog errorDialog, progressDialog;

    /**
     * clear(), not dispose(), is used in onDestroyView, so the container keeps accepting
     * subscriptions when the view is created again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // for titlebar
    private TextView tv_title;

    // for dialog
    Dialog dialog;

    /**
     * Always this; getDialogController returns this directly rather than reading the field.
     */
    private IDialogController dialogController;


    // 在运行
    protected static final String ON_RUN_STATE = "1";
    // 在保养
    protected static final String ON_MAINTANANCE_STATE = "2";
    // 在修理
    protected static final String ON_REPAIR_STATE = "3";
    // 在大修
    protected static final String ON_BIG_REPAIR_STATE = "4";
    // 在抢险
    protected static final String ON_RESCUE_STATE = "5";
    // 在报废
    protected static final String ON_SCRAP_STATE = "6";

    /**
     * 返回Tag
     */
    protected String getTAG(){
        return TAG;
    }

    /**
     * Layout inflated by the final onCreateView; each subclass must supply it.
     */
    protected abstract int getLayoutResId();

    /**
     * Subscriptions added here are disposed automatically when the view is destroyed.
     */
    protected void addToList(Disposable disposable){
        compositeDisposable.add(disposable);
    }

    /**
     * A time of 0 means no value: a fixed placeholder text is returned. Any other value, negatives
     * included, goes through DateUtil.
     */
    protected String formatTime(long time){
        if (0!=time){
            return DateUtil.getString(time);
        }else {
            return "无";
        }
    }

    /**
     * A null activity returns early, leaving both fields unset; onCreate then falls back to
     * getActivity().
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

    /**
     * Rounds to two decimals, e.g. 3.14159 becomes "3.14"; the decimal separator follows the
     * default locale.
     */
    protected static String format(double a) {
        return String.format("%.2f", a);
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
     * minimum size before the arrow is placed to the right of the text.
     */
    protected void showDropDown(TextView textView) {
        Drawable image = getActivity().getResources().getDrawable(R.drawable.arrow_down);
        image.setBounds(0, 0, image.getMinimumWidth() , image.getMinimumHeight());
        textView.setCompoundDrawables(null,null, image,null);

    }

    /**
     * Passing null for every side removes any arrow that showDropDown placed.
     */
    protected void hideDropDown(TextView textView) {
        Drawable image = getActivity().getResources().getDrawable(R.drawable.arrow_down);
        image.setBounds(0, 0, image.getMinimumWidth() , image.getMinimumHeight());
        textView.setCompoundDrawables(null,null, null,null);
    }

    protected Activity getHostActivity() {
        return activity;
    }



    /**
     * The list must be non-null; a size of 0 switches the view to its empty state.
     */
    protected void checkEmpty(List list, EmptyRecycleView swipeTarget) {
        if (list.size()==0){
            swipeTarget.showEmpty();
        }else {
            swipeTarget.showData();
        }
    }


    /**
     * The Dialog object is reused, but the layout is inflated again and the listeners are rebound
     * on every call, so only the latest listener runs.
     */
    protected void showErrorDialog(final View.OnClickListener listener) {
        if (null == errorDialog) {
            errorDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup container = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_ios, null);
        TextView titleTV = container.findViewById(R.id.tv_dialog_title);
        EditText tv_dialog_msg = container.findViewById(R.id.tv_dialog_msg);
        TextView cancleTV = container.findViewById(R.id.tv_dialog_cancle);
        TextView okTV = container.findViewById(R.id.tv_dialog_sure);

        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the caller's listener runs with the dialog already closed.
                errorDialog.dismiss();
                listener.onClick(view);
            }
        });
        titleTV.setText("确认删除");
        okTV.setText("确认");
        // Only a title and two buttons are shown; the message field is hidden and disabled.
        tv_dialog_msg.setVisibility(View.GONE);
        tv_dialog_msg.setEnabled(false);

        errorDialog.setContentView(container);
        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(true);
        // The width is changed after show(), once the window's layout attributes exist; it is set
        // to the full display width in pixels.
        errorDialog.show();
        // resize layout
        Display d = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
        // set dialog width = display width
        params.width = (d.getWidth());
        errorDialog.getWindow().setAttributes(params);
    }

    /**
     * Fallback for when onAttach received null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == activity) {
            activity = getActivity();
        }
    }

    /**
     * Resources come through the saved host activity, so this needs the fragment to be attached
     * first.
     */
    protected Resources getRes() {
        return getHostActivity().getResources();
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
     * After the launch, the host activity plays a slide-in-from-right / slide-out-to-left
     * transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }

    /**
     * final, so subclasses choose only the layout id. The inflated root is kept as the only tree
     * that findViewById searches.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return mRootViewGroup;
    }

    /**
     * Arguments must be set before the view is created, since getArguments() is read directly; a
     * missing key means swipe-back is on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isSwipeBackEnable = getArguments().getBoolean(SWIPBACKENABLE, true);
        setSwipeBackEnable(isSwipeBackEnable);
    }

    /**
     * Empty hook; subclasses override it to act on the swipe-back flag.
     */
    protected void setSwipeBackEnable(boolean isSwipeBackEnable) {

    }

    /**
     * The generic return lets callers assign without a cast; a wrong target type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findViewById(int id) {
        if (mRootViewGroup == null) {
            return null;
        }
        return mRootViewGroup.findViewById(id);
    }

    /**
     * onStart can run many times, and EventBus throws when an object is registered twice, hence
     * the isRegistered check.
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
     * Unregistering happens here rather than in onStop, so the fragment keeps receiving events
     * while stopped until its view is destroyed.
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
        switch (event.getTag()) {
            default:
                break;
        }
    }

    /**
     * BACKGROUND delivers on the posting thread when that is not the main thread, and otherwise on
     * EventBus's background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {
    }

    /**
     * The title view is looked up on every call; a layout without tv_title is silently ignored.
     */
    protected void setTitleStr(String title) {
        tv_title = findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Shows the title-bar back area. A click pops this fragment when another one lies beneath it
     * in the stack, and finishes the host activity otherwise.
     */
    protected void setPopOrFinish() {
        LinearLayout iv_left = findViewById(R.id.ll_title_left);
        if (null != iv_left) {
            iv_left.setVisibility(View.VISIBLE);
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
     * Does nothing if the layout has no tv_right.
     */
    protected void showRightText(String msg, View.OnClickListener listener) {
        TextView textView = findViewById(R.id.tv_right);
        if (null != textView) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
            textView.setOnClickListener(listener);
        }
    }

    /**
     * Goes to every registered subscriber, this fragment included, on both its main-thread and
     * background handlers.
     */
    protected void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    protected void postEvent(EventTag eventTag) {
        EventBus.getDefault().post(new MyEvent(eventTag));
    }

    /**
     * The three network/data toasts fire only while the fragment is visible, so hidden fragments
     * stay silent.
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
     * Skipped unless visible. The dialog is built once and cannot be cancelled by the user.
     * Repeated calls only update the text: a null or empty msg shows a default waiting message,
     * and show() runs only when the dialog is hidden.
     */
    protected void startProgressBar(String msg) {
        if (!isVisibled()) {
            return;
        }
        if (null == progressDialog) {
            progressDialog = new Dialog(getHostActivity(), R.style.dialog);
            ViewGroup container = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_progress, null);
            progressDialog.setContentView(container);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Looked up through the dialog, since the view lives in its content view set above.
        TextView message = progressDialog.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(msg)) {
            message.setText(msg);
        } else {
            message.setText("请稍等....");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so onDestroyView can call
     * it unconditionally.
     */
    protected void closePrograssBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * All arguments are ignored here. dismissDialog acts only on the dialog field, which this
     * class does not assign.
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
     * Reports whether the fragment is resumed, not whether any dialog is open.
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
     * Hosts the given fragment in a new activity through FragmentHolderActivity instead of this
     * fragment stack.
     */
    protected void startFragmentAcitivty(BaseFragment fragment) {
        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), fragment);
    }

    /**
     * An enabled button gets white text, and a disabled one the normal gray, so the color tracks
     * the clickable state.
     */
    protected void setButtonEnable(TextView textView) {
        textView.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        textView.setEnabled(true);
    }

    protected void setButtonDisable(TextView textView) {
        textView.setTextColor(getHostActivity().getResources().getColor(R.color.textcolor_normal_gray));
        textView.setEnabled(false);
    }

    /**
     * Ends both the pull-to-refresh and load-more animations; does nothing if the layout has no
     * swipeToLoadLayout.
     */
    protected void stopRefreshing(){
        SwipeToLoadLayout swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        if (null != swipeToLoadLayout) {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    protected IDialogController getDialogController() {
        return this;
    }



}

package cn.lannevo.emergency.core;

import android.view.View;

/**
 * Implemented by the base fragments, which return themselves as the controller.
 */
public interface IDialogController {
    /**
     * 显示对话框
     *
     * @param title   标题
     * @param msg     内容
     * @param cancleText   取消的文字
     * @param okText  确定的文字
     * @param leftListener  取消点击事件
     * @param rightListener 确定的点击事件
     */
    void showDialog(String title, String msg, String cancleText, String okText, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener leftListener, View.OnClickListener rightListener);
    /**
     * 取消对话框
     */
    void dismissDialog();


    /**
     * 判断显示对话框
     */
    boolean isShowing();

    boolean isVisibled();
}

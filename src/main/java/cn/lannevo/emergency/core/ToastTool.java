/*
 * Shows toasts from any thread by posting each non-empty string as a message to a handler that
 * runs on its own background looper thread. The handler reuses one Toast instance and only changes
 * its text. init must supply a context first; until then the handler logs and drops each message.
 */
package cn.lannevo.emergency.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lannevo.emergency.util.logger.MyLog;

/**
 * 一个线程安全的toast工具,能防止频繁弹toast
 */
public class ToastTool {
    private static final int NOMAL = 1;

    private static Context context;

    /**
     * Created when the class loads, so the background thread starts the first time ToastTool is
     * used.
     */
    private static ToastTool toastTool = new ToastTool();

    HandlerThread handlerThread = new HandlerThread("mytoastthread");

    Handler handler;

    static Toast mToast;

    public static void toast(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        toastTool.toastSomething(str);
    }

    /**
     * 在application中初始化
     *
     * @param context
     */
    public static void init(Context context) {
        ToastTool.context = context;
    }

    public ToastTool() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == NOMAL) {
                    String str = ((String) msg.obj);
                    // The first message creates the shared Toast; later messages take the else
                    // branch and update its text, so rapid calls replace the shown text instead of
                    // stacking toasts.
                    if (mToast == null && !TextUtils.isEmpty(str)) {
                        if (context == null) {
                            MyLog.d("请先手动初始化");
                            return;
                        } else {
                            mToast = Toast.makeText(context, str, Toast.LENGTH_LONG);
                        }
                    } else {
                        mToast.setText(str);
                    }
                    mToast.show();
                }
            }
        };
    }

    private void toastSomething(String str) {
        Message message = Message.obtain();
        message.what = NOMAL;
        message.obj = str;
        handler.sendMessage(message);
    }
}

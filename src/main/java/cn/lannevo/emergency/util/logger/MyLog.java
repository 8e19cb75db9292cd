/*
 * Logs String.valueOf(msg) at debug level under one fixed tag, so null prints as "null".
 */
package cn.lannevo.emergency.util.logger;

import android.util.Log;

public class MyLog {
    private static final String TAG = "MyLog";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

/*
 * Asks the user to let the app run in the background. Each settings screen in SETTINGS that the
 * device can open gets its own dialog naming the reason. Confirming a dialog launches that screen.
 * Missing screens are skipped, so a device may show zero to three dialogs.
 */
package cn.lannevo.emergency.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 引导用户把应用加入电池优化和自启动的白名单
 */
public class IntentWrapper {
    /**
     * The first entry is the platform battery-optimisation list; the other two are vendor screens
     * addressed by explicit component and exist only on some devices.
     */
    private static final Intent[] SETTINGS = {
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
    };

    public static void whiteListMatters(final Activity activity, String reason) {
        for (final Intent intent : SETTINGS) {
            // A null result means nothing handles the intent, and starting it would throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                continue;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("需要加入白名单")
                    .setMessage("为保证" + reason + ",请在接下来的设置中允许本应用在后台运行。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}

/*
 * Static wrapper over the app's default SharedPreferences, keyed by SpConstant names so callers
 * never pass raw key strings. init must run first, because every put and get reads the shared sp
 * field and throws NullPointerException while it is still null. Writes go through apply, which
 * queues the disk write in the background while the next get already sees the new value.
 */
package cn.lannevo.emergency.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * 偏好工具类
 */
public class SPUtils {

    /**
     * Volatile so a value set by init on one thread is seen by readers on other threads; each call
     * to init replaces it.
     */
    private static volatile SharedPreferences sp;

    private SPUtils() {
    }

    public static SharedPreferences init(@NonNull Context context) {
        // Uses the application context so the preferences object does not hold onto an activity
        // that was passed in.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp;
    }


    public static void putString(@NonNull SpConstant constant, String value) {
        sp.edit().putString(constant.getName(), value).apply();
    }

    public static void putInt(@NonNull SpConstant constant, int value) {
        sp.edit().putInt(constant.getName(), value).apply();
    }

    public static void putBoolean(@NonNull SpConstant constant, boolean value) {
        sp.edit().putBoolean(constant.getName(), value).apply();
    }

    public static void putFloat(@NonNull SpConstant constant, float value) {
        sp.edit().putFloat(constant.getName(), value).apply();
    }

    public static void putLong(@NonNull SpConstant constant, long value) {
        sp.edit().putLong(constant.getName(), value).apply();
    }


    public static String getString(@NonNull SpConstant constant, String defaultValue) {
        return sp.getString(constant.getName(), defaultValue);
    }

    /**
     * The one-argument getters fall back to the type's zero value: an empty string, 0, false, 0f
     * or 0L.
     */
    public static String getString(@NonNull SpConstant constant) {
        return sp.getString(constant.getName(), "");
    }

    public static int getInt(@NonNull SpConstant constant, int defaultValue) {
        return sp.getInt(constant.getName(), defaultValue);
    }

    public static int getInt(@NonNull SpConstant constant) {
        return sp.getInt(constant.getName(), 0);
    }

    public static boolean getBoolean(@NonNull SpConstant constant, boolean defaultValue) {
        return sp.getBoolean(constant.getName(), defaultValue);
    }

    public static boolean getBoolean(@NonNull SpConstant constant) {
        return sp.getBoolean(constant.getName(), false);
    }

    public static float getFloat(@NonNull SpConstant constant, float defaultValue) {
        return sp.getFloat(constant.getName(), defaultValue);
    }

    public static float getFloat(@NonNull SpConstant constant) {
        return sp.getFloat(constant.getName(), 0);
    }

    public static long getLong(@NonNull SpConstant constant, long defaultValue) {
        return sp.getLong(constant.getName(), defaultValue);
    }

    public static long getLong(@NonNull SpConstant constant) {
        return sp.getLong(constant.getName(), 0L);
    }

}

/*
 * Stand-in for Umeng's push SDK (com.umeng.message), which can't be had here: only whether
 * pushes to this phone are on.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled = true;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Stops the pushes to this phone. */
    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

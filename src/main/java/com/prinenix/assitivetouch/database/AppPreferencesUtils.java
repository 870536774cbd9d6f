package com.prinenix.assitivetouch.database;

import android.content.Context;

import com.prinenix.assitivetouch.UI.MainActivity_new;

/**
 * Read-only flags kept in the default preferences. Nothing in the app writes them.
 */
public class AppPreferencesUtils {
    public static final String LOCK_DELAY = "lock_delay";

    /**
     * The purchase flag, the same value PlugInControlReceiver reads; false when unset.
     */
    public static boolean isVIP(Context context) {
        return SharedPreferenceUtils.getInstance(context).getBoolean(MainActivity_new.VIP_KEY, false);
    }

    public static boolean isLockDelay(Context context) {
        return SharedPreferenceUtils.getInstance(context).getBoolean(LOCK_DELAY, false);
    }
}

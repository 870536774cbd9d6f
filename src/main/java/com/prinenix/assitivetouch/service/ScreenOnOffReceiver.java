/*
 * Receiver that, for non-VIP users, opens LockScreenActivity shortly after each broadcast it gets.
 * getInstance lazily creates one shared receiver object and returns that same object on later
 * calls. isConnected reads the sticky battery broadcast to tell whether a charger is plugged in.
 */
package com.prinenix.assitivetouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import com.prinenix.assitivetouch.UI.LockScreenActivity;
import com.prinenix.assitivetouch.database.AppPreferencesUtils;
import com.prinenix.assitivetouch.util.AppUtils;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    /**
     * Stays null until getInstance is first called.
     */
    public static ScreenOnOffReceiver instance;

    public static ScreenOnOffReceiver getInstance() {
        if (instance == null){
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("MyLog","ScreenOnOffReceiver");
        if (!AppPreferencesUtils.isVIP(context)) {
            // As in PlugInControlReceiver, nothing opens while the other package is installed.
            if (AppUtils.appInstalledOrNot(context,"com.att.assistivetouch2")) return;

            // Otherwise the lock screen opens 200 ms later, whatever action was received;
            // the Handler posts to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK lets the non-activity context start the activity, and
                    // BROUGHT_TO_FRONT goes with it on the launch.
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            },200);
        }
    }

    public static boolean isConnected(Context context){
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The value is -1 when the extra is absent and 0 on battery, and both give false below.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // AC, USB or wireless all count as connected; for example, plugged = BATTERY_PLUGGED_USB
        // returns true.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }
}

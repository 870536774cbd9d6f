/*
 * Opens LockScreenActivity when power is connected, but only for a non-VIP user, only while the
 * other assistive-touch package is absent and only while the lock-screen setting is on. Every
 * other action, and any VIP user, gets nothing.
 */
package com.prinenix.assitivetouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinenix.assitivetouch.UI.LockScreenActivity;
import com.prinenix.assitivetouch.UI.MainActivity_new;
import com.prinenix.assitivetouch.UI.SettingLockScreenActivity;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.util.AppUtils;

public class PlugInControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferenceUtils sharedPreferenceUtils=SharedPreferenceUtils.getInstance(context);
        String action = intent.getAction();
        Log.d("MyLog","PlugInControlReceiver");
        // The VIP flag defaults to false, so a missing preference counts as non-VIP.
        if (!SharedPreferenceUtils.getInstance(context).getBoolean(MainActivity_new.VIP_KEY,false)) {
            boolean is2Installed= AppUtils.appInstalledOrNot(context,"com.att.assistivetouch2");
            // The lock-screen setting defaults to true, so it is on until the user turns it off.
            if (action.equals(Intent.ACTION_POWER_CONNECTED) && !is2Installed && sharedPreferenceUtils.getBoolean(SettingLockScreenActivity.IS_LOCK_SCREEN,true)){
                Intent i = new Intent(context, LockScreenActivity.class);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}

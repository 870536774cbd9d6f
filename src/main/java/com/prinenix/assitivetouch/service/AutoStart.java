/*
 * Starts EasyTouchService with one fixed action string on every broadcast this receiver gets,
 * whatever action the incoming intent carried.
 */
package com.prinenix.assitivetouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, EasyTouchService.class);
        serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        context.startService(serviceIntent);
    }
}

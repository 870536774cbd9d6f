package com.prinenix.assitivetouch.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenOnOffReceiver registered for the screen turning off, which Android delivers only to
 * receivers registered at run time.
 */
public class ScreenOnOffService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(ScreenOnOffReceiver.getInstance(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(ScreenOnOffReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

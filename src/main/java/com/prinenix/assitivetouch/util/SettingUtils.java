/*
 * Writes system settings for brightness, screen timeout and master sync, and switches Wi-Fi,
 * Bluetooth and mobile data through their platform managers. The Settings.System writes need the
 * write-settings permission that AppUtils checks. The two ForCharge methods only lower current
 * values, never raise them.
 */
package com.prinenix.assitivetouch.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingUtils {
    /**
     * Sets the mode first, then stores light plus 25. A light of 0 writes 25 and 230 writes 255,
     * the top of the brightness range.
     */
    public static void setBrightness(Context context, boolean isAuto, int light) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, light + 25);
    }

    public static void setBrightnessForCharge(Context context){
        // 255 is the fallback when the setting cannot be read, so brightness is then lowered to
        // 25.
        int curBrightnessValue = 255;
        try {
            curBrightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only brightness above 30 drops to 25; for example, 100 becomes 25 while 28 is kept.
        if (curBrightnessValue > 30){
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
        }
    }

    public static void setScreenTimeout(Context context, int timeOut) {
        // timeOut is in milliseconds, the unit of SCREEN_OFF_TIMEOUT.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeOut);
    }

    public static final int MAX_CHARGE_SCREEN_TIMEOUT_MS = 30* 1000;
    public static void setScreenTimeoutForCharge(Context context){
        // Two minutes is the fallback when the timeout cannot be read, and it exceeds the 30 s
        // cap, so it gets lowered.
        int screenOffTime = 2* 60 *1000 ;
        try {
            screenOffTime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only timeouts longer than 30 s are cut; for example, 60000 ms becomes 30000 while 15000
        // stays.
        if (screenOffTime > MAX_CHARGE_SCREEN_TIMEOUT_MS){
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, MAX_CHARGE_SCREEN_TIMEOUT_MS);
        }
    }


    public static void setWifi(Context context, boolean enable) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(enable){
            wifiManager.setWifiEnabled(true);
        }else{
            wifiManager.setWifiEnabled(false);
        }
    }

    public static void setVibrate(Context context, boolean enable) {
    }

    public static void setBluetooth(Context context, boolean enable) {
        // getDefaultAdapter returns null on a device without Bluetooth.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (enable) {
            bluetoothAdapter.enable();
        } else {
        try {
            // A NullPointerException here, as when there is no adapter, is logged instead of
            // thrown.
            bluetoothAdapter.disable();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        }

    }

    public static void setData(Context context, boolean enable) {
        ConnectivityManager dataManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Method dataMtd = null;
        try {
            // setMobileDataEnabled is a ConnectivityManager method reached by reflection. If it
            // does not exist, the method returns without changing anything.
            dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        // setAccessible lets the non-public method be invoked.
        dataMtd.setAccessible(true);
        try {
            // Any failure of the call is logged and swallowed, so callers get no sign of whether
            // data was switched.
            dataMtd.invoke(dataManager, enable);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static void setAutoSync(Context context, boolean enable) {
        // Sets the device-wide auto-sync switch for all accounts.
        ContentResolver.setMasterSyncAutomatically(enable);
    }


}

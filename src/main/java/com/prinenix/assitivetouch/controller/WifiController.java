/*
 * Reads whether Wi-Fi is on from WifiManager, switches it through SettingUtils, or opens the
 * system Wi-Fi settings in a new task.
 */
package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.prinenix.assitivetouch.util.SettingUtils;

public class WifiController {

	private Context mContext;
	private WifiManager wifiManager;

	public WifiController(Context context)
	{
		this.mContext = context;
		// Taken from the application context, so the manager keeps no reference to an activity.
		wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Returns 1 or 0 for the checked field.
	 */
	public int isWifiEnable()
	{
		return wifiManager.isWifiEnabled() ? 1: 0;
	}
	
	/**
	 * Turns Wi-Fi on for 1 and off for any other value.
	 */
	public void setWifi(int checked)
	{
		SettingUtils.setWifi(mContext, checked == 1);
	}
	
	public void gotoWifiSetting()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

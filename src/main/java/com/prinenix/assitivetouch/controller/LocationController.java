/*
 * Reports whether the GPS provider is enabled and opens the location settings screen.
 */
package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {

	private Context mContext;
	private LocationManager locationManager;
	public LocationController(Context context)
	{
		this.mContext = context;
		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Only the GPS provider is checked, and the result is 1 or 0 to suit ActionItem.setChecked.
	 */
	public int isLocation()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1: 0;
	}
	
	public void gotoLocationSetting()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is needed because the context may not be an activity.
		mContext.startActivity(intent);	
	}
}

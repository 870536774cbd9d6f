package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirPlaneModeController {

	private Context mContext;

	public AirPlaneModeController(Context context)
	{
		this.mContext = context;
	}
	
	public boolean isAirplane()
	{
		return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * Airplane mode is not toggled here. The user is sent to the system settings screen instead.
	 */
	public void gotoAirplaneSetting()
	{
		Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

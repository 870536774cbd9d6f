/*
 * Reads and writes the system auto-rotate setting, where 1 means on and 0 means off.
 */
package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.provider.Settings;

public class RotateController {

	private Context mContext;

	public RotateController(Context context)
	{
		this.mContext = context;
	}
	
	public int isRotate()
	{
		try
		{
			// Returns the raw setting value, or 0 when the setting is missing, which reads as off.
			return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	public void setRotateSetting(int value)
	{
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
	}
}

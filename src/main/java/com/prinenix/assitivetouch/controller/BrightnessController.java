/*
 * Cycles the screen brightness through automatic mode and three fixed manual levels by reading and
 * writing the system settings through the context's content resolver. It also reports the current
 * step as a number for an icon: switchBrighness advances one step per call and returns the new
 * step, while getBrighnessImageLevel only reads.
 */
package com.prinenix.assitivetouch.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class BrightnessController
{
	/**
	 * Manual levels on the 0..255 backlight scale; each call to switchBrighness moves to the first
	 * level above the current value.
	 */
	private static final int BRIGHT_LOW 	 = 63;
	private static final int BRIGHT_MEDIUM = 153; // 0x99
	private static final int BRIGHT_HIGH 	 = 255;
	private static final int MAXIMUM_BACKLIGHT = 255;
	private Context mContext;
	
	
	public BrightnessController(Context context)
	{
		mContext = context;
	}
	/**
	 * Steps go auto → 63 (returns 1) → 153 (2) → 255 (3) → auto (0). Manual values between levels
	 * round up: a level of 100 becomes 153 and returns 2, and a level of exactly 63 also moves to
	 * 153.
	 */
	public int switchBrighness()
	{
		if (isAutoBrightness()) {
			setAutoBrightness(false);
			setBrightnessLevel(BRIGHT_LOW);
			return 1;
		} else {
			int level = getBrightnessLevel();
			Log.d("TEST", "Brightness: " + level);
			if (level < BRIGHT_LOW) {
				setBrightnessLevel(BRIGHT_LOW);
				return 1;
			} else if (level < BRIGHT_MEDIUM) {
				setBrightnessLevel(BRIGHT_MEDIUM);
				return 2;
			} else if (level < BRIGHT_HIGH) {
				setBrightnessLevel(BRIGHT_HIGH);
				return 3;
			} else {
				setAutoBrightness(true);
				return 0;
			}
		}
	}
	
	/**
	 * Maps the state to 0 for auto, 1 below 153, 2 from 153 to 254 and 3 at 255. A level of 63
	 * gives 1, which matches what switchBrighness returned when it set that level.
	 */
	public int getBrighnessImageLevel(){

		if (isAutoBrightness()) {
			return 0; //auto
		} else {
			int level = getBrightnessLevel();
			if (level < BRIGHT_MEDIUM) {
				return 1; //low
			} else if (level < BRIGHT_HIGH && level >= BRIGHT_MEDIUM)
				return 2; //medium
			else
				return 3; //high
		}

	}
	private boolean isAutoBrightness() {
	    try {
	        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	    } catch (Settings.SettingNotFoundException e) {
	        e.printStackTrace();
	        return false;
	    }
	}

	private void setAutoBrightness(boolean autoBrightness) {
	    if (autoBrightness) {
	        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	    } else {
	        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	    }
	}
	/**
	 * 
	 * @return	0..255
	 */
	private int getBrightnessLevel() {
		// Stays 0 when the setting is missing, which switchBrighness treats as below 63 and raises
		// to the low level.
		int brightness = 0;
	    try {
	        brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	    } catch (Settings.SettingNotFoundException e) {
	    }
	    return brightness;
	}

	private void setBrightnessLevel(int brightness) {
	    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
	
	public void gotoBrightnessSetting()
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
			// Needed because the context may not be an activity. A missing settings screen is only
			// logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}

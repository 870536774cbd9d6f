/*
 * Sends the user to the home screen through the home intent, and opens recent apps through the
 * accessibility service's static instance when that instance is set.
 */
package com.prinenix.assitivetouch.controller;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.prinenix.assitivetouch.service.NavigationService;

public class HomePressController {

	private Context mContext;

	public HomePressController(Context context)
	{
		this.mContext = context;
	}
	
	public void handleHomePress()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The context may not be an activity, and starting an activity from such a context without
		// NEW_TASK throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Needs the connected accessibility service. Until it is connected the user is sent to the
	 * accessibility settings instead.
	 */
	public void openRecentApp()
	{
		if (NavigationService.navigationService != null)
		{
			NavigationService.navigationService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
		}
		else
		{
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}

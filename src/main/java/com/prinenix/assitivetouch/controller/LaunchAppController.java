/*
 * Starts an installed app from its package's launch intent, in a new task.
 */
package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.content.Intent;

public class LaunchAppController {

	private Context mContext;

	public LaunchAppController(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Does nothing when the package has no launch intent.
	 */
	public void launchApp(String packageName)
	{
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			// addFlags keeps the flags the launch intent already has.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}

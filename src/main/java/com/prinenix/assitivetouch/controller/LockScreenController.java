/*
 * Locks the screen in one of two ways. When the lock-delay preference is set, it opens a
 * screen-off activity; otherwise it locks through the device policy manager. If this app's admin
 * receiver is not active, it opens DeviceAdminActivity instead of locking.
 */
package com.prinenix.assitivetouch.controller;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prinenix.assitivetouch.UI.DeviceAdminActivity;
import com.prinenix.assitivetouch.UI.ScreenOffActivity;
import com.prinenix.assitivetouch.database.AppPreferencesUtils;
import com.prinenix.assitivetouch.service.EasyTouchDeviceAdminReceiver;

public class LockScreenController {

	private DevicePolicyManager devicePolicyManager;
	private ComponentName componentName;
	private Context mContext;
	
	public LockScreenController(Context context)
	{
		this.mContext = context;
	}
	
	public void handleClickLockScreen()
	{
		if(AppPreferencesUtils.isLockDelay(mContext)){
			Intent i = new Intent(mContext, ScreenOffActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(i);
		}else{
			
			// The manager and component name are fetched on each click and kept in fields.
			devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
			
			componentName = new ComponentName(mContext, EasyTouchDeviceAdminReceiver.class);
			// lockNow needs this receiver to be an active admin. The check avoids the
			// SecurityException, which is still caught and logged.
			boolean active = devicePolicyManager.isAdminActive(componentName);


			if (active) {

				try
				{
					devicePolicyManager.lockNow();
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
				
			} else {
				Intent intent = new Intent(mContext, DeviceAdminActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            mContext.startActivity(intent);		
			}
			}
	}
}

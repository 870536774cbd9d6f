/*
 * Gathers one controller per quick-setting feature, all built from the service, and keeps
 * ActionItem check states in step with them. Each refresh method either reads the real state from
 * its controller or flips the item's stored value. All refresh methods except refreshBrightness
 * then pass the item to the service's refreshAll. Getters expose the sub-controllers so callers
 * can perform the actions themselves, while auto-sync and settings navigation are handled here
 * directly.
 */
package com.prinenix.assitivetouch.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.util.ToastUtils;

public class Controller {

	/**
	 * The service is both the context for every sub-controller and the target of refreshAll.
	 */
	private EasyTouchService mContext;
	
	private SoundModeController soundModeController;
	private WifiController wifiController ;
	private BlueToothController blueToothController ;
	private LocationController locationController ;
	private AirPlaneModeController airPlaneModeController ;
	private RotateController rotateController;
	private ClearRamController clearRamController;
	/**
	 * Built without a context, unlike the other sub-controllers.
	 */
	private FlashlightController flashlightController = new FlashlightController();
	private LaunchAppController lauchAppController;
	private HomePressController homePressController;
	private ExpandNotificationController expandNotificationController;
	private BrightnessController brightnessController;
	public Controller(EasyTouchService context)
	{
		this.mContext = context;
		soundModeController = new SoundModeController(context);
		wifiController = new WifiController(context);
		blueToothController = new BlueToothController(context);
		locationController = new LocationController(context);
		airPlaneModeController = new AirPlaneModeController(context);
		rotateController = new RotateController(context);
		clearRamController = new ClearRamController(context);
		lauchAppController = new LaunchAppController(context);
		homePressController = new HomePressController(context);
		expandNotificationController = new ExpandNotificationController(context);
		brightnessController = new BrightnessController(context);
	}
	
	/**
	 * Always reads the real ringer state; there is no flip path.
	 */
	public void refreshSoundMode(ActionItem item)
	{
		if (item != null) {
			item.setChecked(soundModeController.getRingerMode());
			mContext.refreshAll(item);
		}
	}
	
	/**
	 * With false, the stored value is flipped without asking the system: (x + 1) % 2 turns 1 into
	 * 0 and 0 into 1.
	 */
	public void refreshWifi(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked(wifiController.isWifiEnable());
			else 
				item.setChecked((item.isChecked() + 1) % 2);
			mContext.refreshAll(item);
		}
	}
	
	public void refreshBluetooth(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked(blueToothController.isBluetoothEnable());
			else 
				item.setChecked((item.isChecked() + 1) % 2);
			mContext.refreshAll(item);
		}
	}
	
	public void refreshRotate(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked(rotateController.isRotate());
			else 
				item.setChecked((item.isChecked() + 1) % 2);
			
			mContext.refreshAll(item);
		}
	}
	
	public void refreshLocation(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem) {
				item.setChecked(locationController.isLocation());
				
			}
			else {
				item.setChecked((item.isChecked() + 1) % 2);
			}
			mContext.refreshAll(item);
		}
	}
	
	public void refreshAirplane(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked (airPlaneModeController.isAirplane()? 1: 0);
			else 
				item.setChecked((item.isChecked() + 1) % 2);
			
			mContext.refreshAll(item);
		}
	}
	
	/**
	 * The value read is the controller's own flag, which records the last request rather than the
	 * camera's state.
	 */
	public void refreshFlashlight(ActionItem item, boolean isReadFromSystem) {
		if (item != null) {
			if (isReadFromSystem)
			{
				Log.d("TEST", "start flash " + flashlightController.isFlashOn());
				item.setChecked(flashlightController.isFlashOn()? 1: 0);
			}
			else
				item.setChecked((item.isChecked() + 1) % 2);
			mContext.refreshAll(item);
		}
	}
	
	public void refreshAutoSync(ActionItem item, boolean isReadFromSystem)
	{
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked(isAutoSync()? 1 : 0);
			else
				item.setChecked((item.isChecked() + 1) % 2);
			
			mContext.refreshAll(item);
		}
		
	}

	/**
	 * Reading yields 0 to 3 from getBrighnessImageLevel, while the flip path maps 2 to 1 and 3 to
	 * 0. No refreshAll call is made here.
	 */
	public void refreshBrightness(ActionItem item, boolean isReadFromSystem)
	{
		if (item != null) {
			if (isReadFromSystem)
				item.setChecked(brightnessController.getBrighnessImageLevel());
			else
				item.setChecked((item.isChecked() + 1) % 2);
		}

	}
	public SoundModeController getSoundModeController() {
		return soundModeController;
	}

	public WifiController getWifiController() {
		return wifiController;
	}

	public BlueToothController getBlueToothController() {
		return blueToothController;
	}

	public LocationController getLocationController() {
		return locationController;
	}

	public AirPlaneModeController getAirPlaneModeController() {
		return airPlaneModeController;
	}

	public RotateController getRotateController() {
		return rotateController;
	}

	public ClearRamController getClearRamController() {
		return clearRamController;
	}
	
	public FlashlightController getFlashlightController() {
		return flashlightController;
	}
	
	public LaunchAppController getLauchAppController() {
		return lauchAppController;
	}
	
	public HomePressController getHomePressController() {
		return homePressController;
	}

	public ExpandNotificationController getExpandNotificationController() {
		return expandNotificationController;
	}

	public BrightnessController getBrightnessController() {
		return brightnessController;
	}

	/**
	 * Reads the master sync flag and writes its opposite.
	 */
	public void setAutoSync()
	{
		int toggleTo = 1;
		if (isAutoSync()) {
			toggleTo = 0;
		}
		ContentResolver.setMasterSyncAutomatically(toggleTo == 1);
		
	}

	public boolean isAutoSync()
	{
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	public void gotoSetting(){
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is required when starting an activity from a service context.
		mContext.startActivity(intent);	
	}

	public void gotoMobileDataSetting()
	{


		try
		{
			Intent intent = new Intent();
			// Targets the settings app's data usage screen by explicit class name. Where that
			// class is absent, startActivity throws ActivityNotFoundException and a "Failed" toast
			// is shown instead.
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			ToastUtils.showToast(mContext, "Failed", Toast.LENGTH_SHORT);
		}

	}
}

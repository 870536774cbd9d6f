package com.prinenix.assitivetouch.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.prinenix.assitivetouch.util.SettingUtils;

public class BlueToothController {

	private Context mContext;
	private BluetoothAdapter bluetoothAdapter;

	public BlueToothController(Context context)
	{
		this.mContext = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Returns 1 or 0 for the checked field. A device without Bluetooth reads as 0.
	 */
	public int isBluetoothEnable()
	{
		if (bluetoothAdapter == null)
			return 0;
		return bluetoothAdapter.isEnabled() ? 1: 0;
	}
	
	/**
	 * Turns Bluetooth on for 1 and off for any other value.
	 */
	public void setBluetooth(int checked)
	{
		SettingUtils.setBluetooth(mContext, checked == 1);
	}
	
	public void gotoBluetoothSetting()
	{
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

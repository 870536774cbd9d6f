package com.prinenix.assitivetouch.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component (force-lock policy, res/xml/device_admin.xml) used to lock the screen.
 */
public class EasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}

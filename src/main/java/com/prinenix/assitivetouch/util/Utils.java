package com.prinenix.assitivetouch.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Memory and package helpers for the phone booster.
 */
public class Utils {

    /**
     * Whole megabytes in the given byte count, as digits, e.g. 3145728 gives "3".
     */
    public static String toMegabytes(long bytes) {
        return String.valueOf(bytes / (1024 * 1024));
    }

    /**
     * Share of RAM in use as text, e.g. "Used RAM: 63%".
     */
    public static String PercentMemoryRAM(Context context) {
        return "Used RAM: " + percentMemoryRAMNumber(context) + "%";
    }

    /**
     * Share of RAM in use, 0 to 100. Zero when the total is unknown.
     */
    public static int percentMemoryRAMNumber(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.totalMem == 0)
            return 0;
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}

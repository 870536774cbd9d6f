/*
 * Static helpers. phoneBoost kills other apps' background processes and reports the memory gained,
 * and appInstalledOrNot probes the package manager. The rest open the write-settings permission
 * screen, check that permission and check fingerprint availability.
 */
package com.prinenix.assitivetouch.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.util.List;

public class AppUtils {

    @SuppressLint("MissingPermission")
    public static float phoneBoost(Context context,boolean isClear) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        PackageManager pm = context.getPackageManager();
        am.getMemoryInfo(mi);
        long availBefore = mi.availMem;
        // On API 21 and below, running processes are walked by process name. Above it, running
        // services are walked by the package of each service component.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

            for (int i = 0; i < processes.size(); ++i) {
                ActivityManager.RunningAppProcessInfo info = processes.get(i);
                String packageName = info.processName;

                try {
                    pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The case-insensitive comparison skips this app's own package so its process is
                // not killed.
                if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                    am.killBackgroundProcesses(packageName);
                }
            }
        } else {
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                String packageName;
                try {
                    packageName = serviceInfo.service.getPackageName();
                    pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    packageName = null;
                }
                if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                    am.killBackgroundProcesses(packageName);
                }
            }
        }


        // availMem now holds the figure after the kills, and the result is negative if available
        // memory shrank meanwhile.
        am.getMemoryInfo(mi);
        // Freed memory in whole megabytes. The long division truncates before the float cast, so
        // 3,000,000 bytes freed gives 2.0, not 2.86.
        return (float) ((mi.availMem - availBefore) / 1048576L);
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // The answer depends only on whether the lookup throws NameNotFoundException; the
            // returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAndroidPermissionsMenu(Context context) {
        // Opens the system screen where the user lets this package modify system settings, with
        // the package: URI selecting this app.
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets callers pass a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static boolean checkIsCanWriteSetting(Context context) {
        // Below API 23 the method returns true without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

   static  public boolean isFingerprintSupport(Context context){
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        // True only when fingerprint hardware exists and at least one fingerprint is enrolled.
        return managerCompat.isHardwareDetected() && managerCompat.hasEnrolledFingerprints();
    }
}

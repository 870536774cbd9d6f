/*
 * Exercises static helpers in SettingUtils, AppUtils and ToastUtils against shadow settings and
 * system services. Covered are the brightness and screen-timeout rules, including the reduced
 * values used for charging; the wifi, bluetooth, auto-sync and data switches; the
 * installed-package and write-settings checks; the boost kill loop, with a shadow ActivityManager
 * that frees memory per kill; and the reuse of a single toast. setUp clears the cached toast and
 * installs a second package that the installed check and the boost test rely on.
 */
package com.prinenix.assitivetouch;

import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.prinenix.assitivetouch.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    @Before
    public void setUp() {
        // The toast is static, so it is cleared to stop a toast from an earlier test being reused
        // here.
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
    }

    /**
     * Reads a system setting, with -1 meaning it was never written.
     */
    private int system(String key) {
        return getInt(cr, key, -1);
    }

    @Test
    public void brightnessAndTimeoutRules() {
        // Level 100 with auto on is stored as brightness 125 with mode 1.
        SettingUtils.setBrightness(app, true, 100);
        assertEquals(1, system(SCREEN_BRIGHTNESS_MODE));
        assertEquals(125, system(SCREEN_BRIGHTNESS));
        // From 125 the charge rule writes 25, but from 30 it leaves the value unchanged.
        SettingUtils.setBrightnessForCharge(app);
        assertEquals(25, system(SCREEN_BRIGHTNESS));
        putInt(cr, SCREEN_BRIGHTNESS, 30);
        SettingUtils.setBrightnessForCharge(app);
        assertEquals(30, system(SCREEN_BRIGHTNESS));

        // A 600000 ms timeout is cut to 30000 for charging, while 15000 is already short and stays
        // as it is.
        SettingUtils.setScreenTimeout(app, 600000);
        SettingUtils.setScreenTimeoutForCharge(app);
        assertEquals(30000, system(SCREEN_OFF_TIMEOUT));
        SettingUtils.setScreenTimeout(app, 15000);
        SettingUtils.setScreenTimeoutForCharge(app);
        assertEquals(15000, system(SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void switchHelpers() {
        SettingUtils.setWifi(app, false);
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        SettingUtils.setBluetooth(app, true);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        SettingUtils.setAutoSync(app, false);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        SettingUtils.setData(app, true); // the hidden setter is gone on this SDK: no crash
    }

    @Test
    public void installedAndWriteSettingChecks() {
        assertTrue(AppUtils.appInstalledOrNot(app, "com.example.other"));
        assertFalse(AppUtils.appInstalledOrNot(app, "com.example.missing"));

        // With no app-op mode set, the shadow reports writing settings as allowed.
        assertTrue(AppUtils.checkIsCanWriteSetting(app));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(AppUtils.checkIsCanWriteSetting(app));
        AppUtils.openAndroidPermissionsMenu(app);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }

    /** Each kill frees 1.5 MB. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Starts with 100 MB free (100 << 20 bytes).
         */
        private long avail = 100L << 20;

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
            info.availMem = avail;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            // 3 << 19 bytes is 1.5 MB per kill.
            avail += 3L << 19;
        }
    }

    @Test
    @Config(shadows = FreeingActivityManager.class)
    public void phoneBoostKillsOthersAndReturnsWholeMegabytes() {
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningServiceInfo mine = new ActivityManager.RunningServiceInfo(), theirs = new ActivityManager.RunningServiceInfo();
        mine.service = new ComponentName(app, "x.Own");
        theirs.service = new ComponentName("com.example.other", "x.Other");
        // The other package's service comes first, and the service in this app's own package must
        // be skipped.
        am.setServices(Arrays.asList(theirs, mine));
        // The single kill frees 1.5 MB and the helper returns 1, the whole megabytes.
        assertEquals(1f, AppUtils.phoneBoost(app, true), 0);
        // The shadow records the last package passed to killBackgroundProcesses, so the other
        // package was the one killed.
        assertEquals("com.example.other", am.getBackgroundPackage());
    }

    @Test
    public void showToastReusesOneToast() {
        ToastUtils.showToast(app, "first", Toast.LENGTH_SHORT);
        Toast toast = ShadowToast.getLatestToast();
        ToastUtils.showToast(app, "second", Toast.LENGTH_LONG);
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // The bottom gravity and 130 y offset are set on the toast and kept when it is reused.
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(130, toast.getYOffset());
        // Both calls count as shown even though they share one Toast object.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}

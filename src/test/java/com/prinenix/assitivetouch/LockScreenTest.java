/*
 * Robolectric tests for the lock screen and its triggers. A boot broadcast starts the
 * floating-icon service, which in turn requests ScreenOnOffService. While that service runs and
 * the device is charging, a screen-off broadcast opens LockScreenActivity after a delay.
 * broadcast() sends an action, advances the main looper by a given time and returns the next
 * started activity. A power-connected broadcast opens the lock screen at once, depending on two
 * stored preferences.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.*;
import android.provider.Settings;
import android.widget.TextView;

import com.prinenix.assitivetouch.UI.*;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.service.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive Robolectric's per-test application, so the receiver instance is
        // cleared before each test.
        ScreenOnOffReceiver.instance = null;
    }

    private void battery(int plugged) {
        // A sticky broadcast stays readable to later receivers. Level 40 of scale 80 is shown as
        // "50%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
    }

    private Intent broadcast(String action, long waitMs) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheFloatingIconService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.truiton.foregroundservice.action.startforeground", started.getAction());
    }

    @Test
    public void screenOffWhileChargingOpensLockScreen() {
        ContentResolver cr = app.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(ScreenOnOffService.class.getName(), svc.getComponent().getClassName());
        // The started ScreenOnOffService is kept so it can be destroyed later in the test.
        ServiceController<ScreenOnOffService> screen = Robolectric.buildService(ScreenOnOffService.class, svc).create().startCommand(0, 1);
        battery(BatteryManager.BATTERY_PLUGGED_USB);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.att.assistivetouch2";
        // While this other package is installed, screen-off opens nothing, even after 300 ms.
        shadowOf(app.getPackageManager()).installPackage(other);
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF, 300));
        shadowOf(app.getPackageManager()).removePackage(other.packageName);
        // Once the package is removed, nothing has opened after 199 ms. One more millisecond
        // brings the 200 ms mark, and the lock screen opens.
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF, 199));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertEquals("50%", ((TextView) a.findViewById(R.id.tv_battery)).getText().toString());
        // Opening the lock screen moves brightness from 200 to 25 and the screen-off timeout from
        // 120000 to 30000.
        assertEquals(25, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(30000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());

        battery(0);
        // With plugged set to 0, the lock screen finishes as soon as it is created.
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class, lock).create().get().isFinishing());
        // After ScreenOnOffService is destroyed, screen-off no longer opens the lock screen.
        screen.destroy();
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF, 300));
    }

    @Test
    public void powerConnectedOpensLockScreenUnlessOffOrPurchased() {
        SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance(app);
        // Power connected opens the lock screen with no wait. Turning the lock-screen preference
        // off, or setting the VIP flag, stops it.
        assertEquals(LockScreenActivity.class.getName(),
                broadcast(Intent.ACTION_POWER_CONNECTED, 0).getComponent().getClassName());
        prefs.setBoolean(SettingLockScreenActivity.IS_LOCK_SCREEN, false);
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED, 0));
        prefs.setBoolean(SettingLockScreenActivity.IS_LOCK_SCREEN, true);
        prefs.setBoolean(MainActivity_new.VIP_KEY, true);
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED, 0));
    }
}

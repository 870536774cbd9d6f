/*
 * Tests the lock item of the service's panel along its routes. With an active device admin the tap
 * locks at once. Without one, it goes through DeviceAdminActivity and the system add-admin
 * request. With the lock_delay preference on, it opens ScreenOffActivity, which shortens the
 * screen-off timeout and restores it when paused. tapLock starts the service, shows its popup and
 * taps slot 2 of the main grid, returning the activity that tap started, or null. The admin notice
 * activity is checked to ignore back and close only through OK.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.GridView;

import com.prinenix.assitivetouch.UI.DeviceAdminActivity;
import com.prinenix.assitivetouch.UI.DeviceAdminNoticeActivity;
import com.prinenix.assitivetouch.UI.ScreenOffActivity;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.service.EasyTouchDeviceAdminReceiver;
import com.prinenix.assitivetouch.service.EasyTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    /**
     * The same action serves to start the service here and to recognise its restart after the
     * admin prompt.
     */
    private static final String START = "com.truiton.foregroundservice.action.startforeground";

    private Application app;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receiver component that is made the active admin, and that the add-admin request
        // must name.
        admin = new ComponentName(app, EasyTouchDeviceAdminReceiver.class);
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay and write-settings permissions are granted so the panel opens on the tap rather
        // than redirecting to a permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
    }

    /** Starts the service, opens its panel and taps the lock item (slot 2 of the main grid). */
    private Intent tapLock() {
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class,
                new Intent(app, EasyTouchService.class).setAction(START)).create().startCommand(0, 1).get();
        service.showPopup();
        GridView main = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.main_popup_gv_main);
        // Clears what the service start launched, so the returned intent comes only from the tap.
        shadowOf(app).clearNextStartedActivities();
        main.performItemClick(main.getAdapter().getView(2, null, main), 2, 2);
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity adminScreen() {
        Intent intent = tapLock();
        assertEquals(DeviceAdminActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceAdminActivity.class, intent).setup().get();
    }

    @Test
    public void lockWithActiveAdminLocksNow() throws Exception {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // Null means the tap started no activity. With an admin active, it locked the keyguard in
        // place.
        assertNull(tapLock());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Reads the manifest receiver with its metadata to check it requires the bind-admin
        // permission and declares the force-lock policy.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
        assertTrue(new DeviceAdminInfo(app, receiver).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void lockWithoutAdminAsksForIt() {
        Activity screen = adminScreen();
        // OK on the notice dialog asks the system to add the admin, with the receiver and an
        // explanation string as extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.lock_notice_4), ask.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // The screen stays open while it waits for the admin request's result.
        assertFalse(screen.isFinishing());
        // Clears earlier service starts so the next one read is the restart the result triggers.
        shadowOf(app).clearStartedServices();
        // A cancelled result restarts the service with the start action and finishes the screen.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
        assertTrue(screen.isFinishing());

        screen = adminScreen();
        shadowOf(app).clearStartedServices();
        // Cancel skips the admin request entirely: it restarts the service and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockDelayTurnsScreenOffByTimeout() {
        SharedPreferenceUtils.getInstance(app).setBoolean("lock_delay", true);
        // Sets a known 120000 ms timeout so its restoration after pause can be checked exactly.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        Intent intent = tapLock();
        assertEquals(ScreenOffActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ScreenOffActivity> screen = Robolectric.buildActivity(ScreenOffActivity.class, intent).setup();
        int shortened = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        // Only checks that the shortened value is positive and below the original, not its exact
        // size.
        assertTrue(shortened > 0 && shortened < 120000);
        // Pausing puts the original timeout back and finishes the screen.
        screen.pause();
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void adminNoticeOnlyClosesThroughOk() {
        Activity notice = Robolectric.buildActivity(DeviceAdminNoticeActivity.class).setup().get();
        // Back is ignored, so the notice cannot be skipped that way.
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        notice.findViewById(R.id.btOK).performClick();
        assertTrue(notice.isFinishing());
        // OK stores isAccept as true in the preferences.
        assertTrue(SharedPreferenceUtils.getInstance(app).getBoolean("isAccept", false));
    }
}

/*
 * Drives the floating-touch service end to end under Robolectric. Each test seeds device state
 * through shadows or stored preferences, starts EasyTouchService with its start action, taps or
 * holds the floating icon to open the popup dialog, and taps or long-presses items in its main or
 * setting grid. Effects are read back from the same shadows: started activity intents, ringer and
 * volume levels, Wi-Fi and Bluetooth state, system settings and performed global actions. Grid
 * positions follow the item order the service builds, or the list stored under list_main when a
 * test sets one, so reordering either list shifts the positions used here.
 */
package com.prinenix.assitivetouch;

import static android.accessibilityservice.AccessibilityService.*;
import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.controller.Controller;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.service.*;
import com.prinenix.assitivetouch.util.ToastUtils;
import com.prinenix.assitivetouch.view.floatingview.FloatingView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * Ids of the two grids inside the popup dialog; grid, tap and longPress look them up in the
     * latest dialog each time, so they always act on the panel opened last.
     */
    private static final int MAIN = R.id.main_popup_gv_main, SETTING = R.id.main_popup_gv_setting;
    private Application app;
    private ContentResolver cr;
    private EasyTouchService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Overlay permission is granted so the service can attach its floating icon, which press
        // needs to find.
        ShadowSettings.setCanDrawOverlays(true);
        // Both statics survive between tests in one JVM, so they are cleared: a navigation service
        // connected in one test must not reach the next, and an earlier toast must not affect the
        // toast assertion.
        NavigationService.navigationService = null;
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
    }

    private void start() {
        // create then startCommand with the start action, as the system would deliver it; the
        // built instance is kept for tests that reach into its controller.
        service = Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
    }

    /** Holds the floating icon for holdMs, then waits out the double-tap timeout. */
    private void press(long holdMs) {
        FloatingView icon = null;
        // Takes the last FloatingView among the windows held by the shadowed WindowManager; start
        // must have run first, or icon stays null.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v instanceof FloatingView) icon = (FloatingView) v;
        long t = SystemClock.uptimeMillis();
        // Down and up land on the same point with no move in between. The up event's time is t
        // plus holdMs, so the event timing matches the time idled on the main looper.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the panel with a tap on the icon, and the setting grid through its 1001 item. */
    private void open(boolean settings) {
        press(0);
        if (settings) tap(MAIN, 1);
    }

    private GridView grid(int id) {
        return (GridView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the item and returns it as the adapter now draws it. */
    private View tap(int gridId, int pos) {
        GridView g = grid(gridId);
        // performItemClick is given a freshly built row because the grid has no laid-out children
        // here. The row is built again afterwards, so its icon alpha and label show the state
        // after the click.
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
        return g.getAdapter().getView(pos, null, g);
    }

    private void longPress(int gridId, int pos) {
        GridView g = grid(gridId);
        // The long-click listener is called directly, since GridView offers no long-press
        // counterpart to performItemClick.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(pos, null, g), pos, pos);
    }

    private String next() {
        // Takes the oldest started activity not yet read; null means nothing was started since the
        // last read.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getAction();
    }

    /**
     * Setting items draw their icon at alpha 1 when on and 0.5 when off, as the Wi-Fi, Bluetooth
     * and flashlight assertions check.
     */
    private static float alpha(View item) {
        return item.findViewById(R.id.custom_button_layout_img).getAlpha();
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.custom_button_layout_text)).getText().toString();
    }

    @Test
    public void wifiAndBluetoothToggleAndLongPressOpensSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(false);
        shadowOf(bt).setEnabled(false);
        start();
        open(true);
        // Setting-grid position 0 is Wi-Fi and 1 is Bluetooth; both start off, so the first two
        // taps turn them on and the next two turn them off again.
        assertEquals(1f, alpha(tap(SETTING, 0)), 0);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1f, alpha(tap(SETTING, 1)), 0);
        assertTrue(bt.isEnabled());
        assertEquals(0.5f, alpha(tap(SETTING, 0)), 0);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0.5f, alpha(tap(SETTING, 1)), 0);
        assertFalse(bt.isEnabled());
        // Long-pressing Wi-Fi or Bluetooth opens its system settings screen instead of toggling
        // it.
        longPress(SETTING, 0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next());
        open(true);
        longPress(SETTING, 1);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next());
    }

    @Test
    public void rotateTogglesSettingLocationAndAirplaneOpenSettings() {
        String rotation = Settings.System.ACCELEROMETER_ROTATION;
        Settings.System.putInt(cr, rotation, 0);
        start();
        open(true);
        // Position 2 flips ACCELEROMETER_ROTATION between 0 and 1, and the item's label follows
        // the new value.
        assertEquals("Auto-rotate", label(tap(SETTING, 2)));
        assertEquals(1, Settings.System.getInt(cr, rotation, -1));
        assertEquals("Potrait", label(tap(SETTING, 2)));
        assertEquals(0, Settings.System.getInt(cr, rotation, -1));
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        // Brightness is checked through the controller without the panel: with manual mode and a
        // level of 200, refreshBrightness sets the item's checked state to 2.
        ActionItem brightness = new ActionItem(1017, "", null, 0, null);
        new Controller(service).refreshBrightness(brightness, true);
        assertEquals(2, brightness.isChecked());
        // Location and airplane mode only open their settings screens; the panel is reopened
        // between the two taps.
        tap(SETTING, 3);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next());
        open(true);
        tap(SETTING, 6);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next());
    }

    @Test
    public void flashlightTurnsTorchOnThenOff() {
        // AsyncTasks run inline on the calling thread, and idling the main looper after each tap
        // runs whatever they post back, so the camera state is final before it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        open(true);
        assertEquals(1f, alpha(tap(SETTING, 5)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is reached through the service's mController field and its
        // getFlashlightController method, both by reflection, so renaming either of them breaks
        // this test.
        Object flash = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mController"), "getFlashlightController");
        Camera camera = ReflectionHelpers.getField(flash, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(0.5f, alpha(tap(SETTING, 5)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Turning the torch off also releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void soundModeStepsNormalVibrateSilent() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(RINGER_MODE_NORMAL);
        start();
        open(false);
        assertEquals("Vibrate", label(tap(MAIN, 8)));
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Three taps bring the ringer back to its starting mode, so the cycle has exactly three
        // steps.
        assertEquals("Silent", label(tap(MAIN, 8)));
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Normal", label(tap(MAIN, 8)));
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void globalActionsNeedEnabledAccessibility() {
        // The stored long_press action decides what a one-second hold on the icon does; here the
        // hold gives the power dialog, last in the expected list.
        SharedPreferenceUtils.getInstance(app).setInt("long_press", 1023);
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Accessibility counts as enabled here with the global switch on and this app's
        // NavigationService in the enabled list; onServiceConnected is called directly because
        // building the service only creates it.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.prinenix.assitivetouch/com.prinenix.assitivetouch.service.NavigationService");
        NavigationService nav = Robolectric.buildService(NavigationService.class).create().get();
        nav.onServiceConnected();
        start();
        // The panel is reopened before each tap, and the performed actions are expected in tap
        // order: positions 6, 0 and 7 give back, notifications and recents.
        for (int pos : new int[]{6, 0, 7}) {
            open(false);
            tap(MAIN, pos);
        }
        press(1000);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(nav).getGlobalActionsPerformed());
        // With accessibility on, none of these actions falls back to starting an activity.
        assertNull(next());

        // With the global switch off, the back item opens accessibility settings and shows a toast
        // asking to turn it on instead of performing the action.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        open(false);
        tap(MAIN, 6);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on accessibility"));
    }

    @Test
    public void homeCameraSettingsMobileDataAndVolume() {
        SharedPreferenceUtils.getInstance(app).setInt("long_press", 1028);
        // This list fixes the main grid: position 1 opens the setting grid, 2 mobile data, 3 and 5
        // volume up and down, and 4 home.
        SharedPreferenceUtils.getInstance(app).setString("list_main", "1018,1001,1025,1015,1000,1016,1022,1019,1012");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music starts at 5, so one tap up gives 6 and one tap down returns to 5.
        audio.setStreamVolume(STREAM_MUSIC, 5, 0);
        start();
        open(false);
        tap(MAIN, 3);
        assertEquals(6, audio.getStreamVolume(STREAM_MUSIC));
        audio.setStreamVolume(STREAM_RING, 0, 0); // the shadow's adjust sets every stream
        tap(MAIN, 5);
        assertEquals(5, audio.getStreamVolume(STREAM_MUSIC));
        // Long presses on the volume items jump straight to the stream's maximum or to 0.
        longPress(MAIN, 3);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));
        longPress(MAIN, 5);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        tap(MAIN, 4);
        Intent home = shadowOf(app).getNextStartedActivity();
        // Home is checked by action and category, not by component, so no particular launcher is
        // needed.
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        open(false);
        tap(MAIN, 2);
        // Mobile data opens a system settings activity named by class rather than by a settings
        // action.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        open(false);
        longPress(MAIN, 1);
        assertEquals(Settings.ACTION_SETTINGS, next());
        // The stored long_press value makes the one-second hold start the still-image camera.
        press(1000);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, next());
    }
}

/*
 * Robolectric tests for MainActivity_new, the launcher screen. Each row opens a dialog. open()
 * clears recorded services, clicks a row and returns the newest dialog. pick() clicks a grid cell
 * in that dialog and expects the dialog to close. assertService() then checks that the pick
 * restarted EasyTouchService with the start action. The tests cover the first-launch permission
 * and notice screens, the enable switch, the icon, colour and gesture pickers, and the deactivate
 * and uninstall confirmations.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prinenix.assitivetouch.UI.DeviceAdminNoticeActivity;
import com.prinenix.assitivetouch.UI.MainActivity_new;
import com.prinenix.assitivetouch.service.EasyTouchDeviceAdminReceiver;
import com.prinenix.assitivetouch.service.EasyTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Start action sent to EasyTouchService.
     */
    private static final String START = "com.truiton.foregroundservice.action.startforeground";
    private EasyTouchApplication app;
    private ShadowApplication sApp;

    @Before
    public void setUp() {
        app = (EasyTouchApplication) RuntimeEnvironment.getApplication();
        sApp = shadowOf(app);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private MainActivity_new launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class, launcher).setup().get();
        // Clears whatever the launch itself started, so later checks see only activities started
        // by the test's clicks.
        sApp.clearNextStartedActivities();
        return main;
    }

    private void assertService(String action) {
        Intent i = sApp.getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), i.getComponent().getClassName());
        assertEquals(action, i.getAction());
    }

    private Dialog open(MainActivity_new main, int rowId) {
        // Clears earlier service starts so assertService sees the one caused by this click.
        sApp.clearStartedServices();
        main.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static View cell(GridView grid, int pos) {
        // Builds a fresh cell view from the adapter for a position, whether or not the grid has
        // laid it out.
        return grid.getAdapter().getView(pos, null, grid);
    }

    private static void pick(Dialog d, int gridId, int pos) {
        GridView grid = d.findViewById(gridId);
        // The grid must be at least 260 dp wide.
        assertTrue(grid.getWidth() >= 260 * grid.getResources().getDisplayMetrics().density);
        // Click position, view and item id all come from the same index, so the adapter handles it
        // like a real tap.
        grid.performItemClick(cell(grid, pos), pos, grid.getItemIdAtPosition(pos));
        assertFalse(d.isShowing());
    }

    @Test
    public void launchAsksNoticeAndOverlayPermission_switchStopsAndStartsService() {
        // Without overlay permission, launching first opens the overlay permission screen for this
        // package, then the device-admin notice, and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity_new.class, launcher).setup();
        Intent perm = sApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, perm.getAction());
        assertEquals("package:" + app.getPackageName(), perm.getDataString());
        Intent notice = sApp.getNextStartedActivity();
        assertEquals(DeviceAdminNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertNull(sApp.getNextStartedService());

        Robolectric.buildActivity(DeviceAdminNoticeActivity.class, notice).setup().get()
                .findViewById(R.id.btOK).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        // After OK on the notice and with permission granted, a new launch opens no other screen
        // and starts the service.
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class, launcher).setup().get();
        assertNull(sApp.getNextStartedActivity());
        assertService(START);

        View sw = main.findViewById(R.id.main_switch_enable);
        // Each switch click flips the service, first stopping it and then starting it again.
        sw.performClick();
        assertService("com.truiton.foregroundservice.action.stopforeground");
        sw.performClick();
        assertService(START);
    }

    @Test
    public void pickedIconColourAndGesturesAreStoredAndRestartTheService() {
        MainActivity_new main = launch();
        TextView single = main.findViewById(R.id.main_tv_single_tap);
        TextView dbl = main.findViewById(R.id.main_tv_double_tap);
        TextView lng = main.findViewById(R.id.main_tv_long_press);
        // The default labels match the default gesture codes 1026, 1019 and 1027.
        assertEquals("Open panel|Recent apps|Hide", single.getText() + "|" + dbl.getText() + "|" + lng.getText());

        // Picking icon cell 2 stores display theme 2 and restarts the service.
        pick(open(main, R.id.main_row_icon), R.id.theme_activity_gv_icon, 2);
        assertEquals(2, app.getDisplayTheme());
        assertService(START);

        Dialog colours = open(main, R.id.main_row_background);
        GridView grid = colours.findViewById(R.id.theme_activity_gv_icon);
        // The check marker starts on cell 0, the default background colour.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.color_item_layout_checked).getVisibility());
        assertEquals(View.GONE, cell(grid, 3).findViewById(R.id.color_item_layout_checked).getVisibility());
        // Picking cell 3 stores 0xFFC62828 and restarts the service. A reopened dialog then marks
        // cell 3.
        pick(colours, R.id.theme_activity_gv_icon, 3);
        assertEquals(0xFFC62828, app.getDisplayBackground());
        assertService(START);
        grid = open(main, R.id.main_row_background).findViewById(R.id.theme_activity_gv_icon);
        assertEquals(View.VISIBLE, cell(grid, 3).findViewById(R.id.color_item_layout_checked).getVisibility());

        Dialog gestures = open(main, R.id.main_row_single_tap);
        // Gesture grid cell 2 is labelled "Home".
        TextView name = cell((GridView) gestures.findViewById(R.id.select_action_gv_icon), 2)
                .findViewById(R.id.action_select_item_text);
        assertEquals("Home", name.getText().toString());
        pick(gestures, R.id.select_action_gv_icon, 2);
        assertService(START);
        // Cells 2, 9 and 12 store codes 1000, 1021 and 1028 for single tap, double tap and long
        // press. The row labels then read Home, Screenshot and Camera.
        pick(open(main, R.id.main_row_double_tap), R.id.select_action_gv_icon, 9);
        pick(open(main, R.id.main_row_long_press), R.id.select_action_gv_icon, 12);
        assertService(START);
        assertEquals(1000, app.getGestureAction("one_click"));
        assertEquals(1021, app.getGestureAction("double_click"));
        assertEquals(1028, app.getGestureAction("long_press"));
        assertEquals("Home|Screenshot|Camera", single.getText() + "|" + dbl.getText() + "|" + lng.getText());
    }

    @Test
    public void deactivateRemovesAdminAndUninstallDeletesPackage() {
        MainActivity_new main = launch();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, EasyTouchDeviceAdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);

        // Cancel keeps the device admin active.
        open(main, R.id.main_row_deactivate).findViewById(R.id.btCancel).performClick();
        assertTrue(dpm.isAdminActive(admin));
        Dialog d = open(main, R.id.main_row_deactivate);
        // OK removes the admin and closes the dialog.
        d.findViewById(R.id.btOK).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(d.isShowing());

        // Cancelling uninstall starts no activity.
        open(main, R.id.main_row_uninstall).findViewById(R.id.btCancel).performClick();
        assertNull(sApp.getNextStartedActivity());
        shadowOf(dpm).setActiveAdmin(admin);
        // OK on uninstall first removes the admin, then opens the package delete screen for this
        // package.
        open(main, R.id.main_row_uninstall).findViewById(R.id.btOK).performClick();
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = sApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.prinenix.assitivetouch", delete.getDataString());
    }
}

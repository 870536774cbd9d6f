/*
 * Checks the display settings screen: animation speed chosen through three radio rows, and icon
 * size and transparency through two seek bars, all stored on EasyTouchApplication. When overlays
 * are allowed, each change is followed by one restart of the floating service. open reaches the
 * screen the way a user does, from the launcher activity's display row, and clears recorded
 * activities and services on the way, so later checks see only what the settings screen started.
 * Without overlay permission, values are still stored but no service is started.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinenix.assitivetouch.UI.DisplaySettingActivity;
import com.prinenix.assitivetouch.UI.MainActivity_new;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingTest {
    private EasyTouchApplication app;
    private ShadowApplication sApp;
    private DisplaySettingActivity screen;

    @Before
    public void setUp() {
        app = (EasyTouchApplication) RuntimeEnvironment.getApplication();
        sApp = shadowOf(app);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void open() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class, launcher).setup().get();
        sApp.clearNextStartedActivities();
        main.findViewById(R.id.main_row_display).performClick();
        Intent intent = sApp.getNextStartedActivity();
        sApp.clearStartedServices();
        screen = Robolectric.buildActivity(DisplaySettingActivity.class, intent).setup().get();
    }

    /**
     * Checks the stored speed code, the label text and that only the matching radio is checked;
     * codes 1, 2 and 3 pair with the smooth, normal and quick labels.
     */
    private void assertSpeed(int stored, int label, boolean smooth, boolean normal, boolean quick) {
        assertEquals(stored, app.getDisplayAnim());
        assertEquals(screen.getString(label),
                ((TextView) screen.findViewById(R.id.display_setting_layout_tv_anim_second)).getText().toString());
        assertEquals(smooth, ((RadioButton) screen.findViewById(R.id.display_setting_anim_5x)).isChecked());
        assertEquals(normal, ((RadioButton) screen.findViewById(R.id.display_setting_anim_10x)).isChecked());
        assertEquals(quick, ((RadioButton) screen.findViewById(R.id.display_setting_anim_20x)).isChecked());
    }

    private void assertRestarted() {
        // Exactly one start with the start action must be recorded; the second read returning null
        // rules out a duplicate restart.
        assertEquals("com.truiton.foregroundservice.action.startforeground", sApp.getNextStartedService().getAction());
        assertNull(sApp.getNextStartedService());
    }

    private SeekBar bar(int id) {
        return screen.findViewById(id);
    }

    private static void touch(SeekBar sb, int action, float x) {
        // Events carry time 0 and sit at the bar's vertical middle, so only x moves the progress.
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, sb.getHeight() / 2f, 0));
    }

    private static void drag(SeekBar sb, float toX) {
        touch(sb, MotionEvent.ACTION_DOWN, sb.getWidth() / 2f);
        touch(sb, MotionEvent.ACTION_MOVE, toX);
        touch(sb, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void speedRadiosAndDragsAreStoredAndRestartTheService() {
        open();
        assertSpeed(2, R.string.str_anim_speed_normal, false, true, false);
        // A fresh install shows normal speed, size 50 and alpha 35, and creating the screen
        // already restarts the service once.
        assertEquals(50, bar(R.id.display_setting_seekbar_size).getProgress());
        assertEquals(35, bar(R.id.display_setting_seekbar_alpha).getProgress());
        assertEquals(50, app.getDisplaySize());
        assertEquals(35, app.getDisplayAlpha());
        assertRestarted();

        screen.findViewById(R.id.display_setting_anim_5x_container).performClick();
        assertSpeed(1, R.string.str_anim_speed_smooth, true, false, false);
        assertRestarted();
        screen.findViewById(R.id.display_setting_anim_20x_container).performClick();
        assertSpeed(3, R.string.str_anim_speed_quick, false, false, true);
        assertRestarted();

        SeekBar size = bar(R.id.display_setting_seekbar_size);
        // A move past the right edge pins progress at 100, but nothing is stored or restarted
        // until the finger lifts.
        touch(size, MotionEvent.ACTION_DOWN, size.getWidth() / 2f);
        touch(size, MotionEvent.ACTION_MOVE, size.getWidth() + 50);
        assertEquals(100, size.getProgress());
        assertEquals(50, app.getDisplaySize());
        assertNull(sApp.getNextStartedService());
        touch(size, MotionEvent.ACTION_UP, size.getWidth() + 50);
        assertEquals(100, app.getDisplaySize());
        assertRestarted();

        // Dragging to a negative x pins progress at 0, and the lift stores it and restarts the
        // service.
        drag(bar(R.id.display_setting_seekbar_alpha), -50);
        assertEquals(0, app.getDisplayAlpha());
        assertRestarted();
    }

    @Test
    public void storedValuesShowOnReopen_withoutOverlayOnlyStored() {
        app.setDisplayAnim(1);
        app.setDisplaySize(80);
        app.setDisplayAlpha(20);
        // Overlay permission is withdrawn before opening, so the changes below are stored while no
        // service start is recorded.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        assertSpeed(1, R.string.str_anim_speed_smooth, true, false, false);
        assertEquals(80, bar(R.id.display_setting_seekbar_size).getProgress());
        assertEquals(20, bar(R.id.display_setting_seekbar_alpha).getProgress());

        screen.findViewById(R.id.display_setting_anim_10x_container).performClick();
        assertSpeed(2, R.string.str_anim_speed_normal, false, true, false);
        drag(bar(R.id.display_setting_seekbar_size), -50);
        assertEquals(0, app.getDisplaySize());
        assertNull(sApp.getNextStartedService());
    }
}

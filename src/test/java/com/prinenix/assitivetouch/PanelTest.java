/*
 * Drives the floating icon's popup panel. setUp starts the overlay service and picks the
 * FloatingView out of the views the shadow window manager recorded. open() taps that icon and
 * takes the latest dialog as the panel, which v, pick, slide and assertShown then query. The tests
 * check three things: the panel opens only while writing system settings is allowed; grid items
 * swap which of five sections is visible and back buttons return to the section that opened them;
 * and the brightness, timeout and volume sliders write the system values when released.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.view.floatingview.FloatingView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Ids of the five panel sections. assertShown expects the given one VISIBLE and the other four
     * GONE.
     */
    private static final int MAIN = R.id.main_popup_gv_main, SETTING = R.id.main_popup_gv_setting,
            FAVOR = R.id.main_popup_gv_favor, BRIGHT = R.id.main_popup_bright_control, SOUND = R.id.main_popup_sound_control;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp to the last FloatingView found. It stays null if the service added none, and
     * open() then dereferences null.
     */
    private FloatingView icon;
    /**
     * Latest dialog after the last open(). It is null when no dialog has been shown yet, as when
     * the tap led to the permission screen instead.
     */
    private Dialog panel;

    @Before
    public void setUp() {
        // Overlay permission is granted before the service is created, because the icon is looked
        // up right after startCommand.
        ShadowSettings.setCanDrawOverlays(true);
        // create() then startCommand(0, 1) run both lifecycle steps synchronously, so the icon's
        // window exists when the loop below runs.
        Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingView) icon = (FloatingView) v;
        }
    }

    private void open() {
        // A down/up pair at the same point (5,5) with zero event times reads as a single tap, not
        // a drag.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling one millisecond past the double-tap timeout lets any tap handling delayed by that
        // window run before the dialog is read.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 1, TimeUnit.MILLISECONDS);
        panel = ShadowDialog.getLatestDialog();
    }

    /**
     * Generic return lets callers assign to the view type they need without a cast. It searches
     * only the current panel, so it must follow open().
     */
    private <T extends View> T v(int id) {
        return panel.findViewById(id);
    }

    private void pick(int grid, int pos) {
        // Idles first so a section just made visible has laid out its grid; getChildAt(pos)
        // returns null for cells not yet laid out.
        ShadowLooper.idleMainLooper();
        GridView g = v(grid);
        // Goes through the grid's item-click listener, the same path a real tap on that cell
        // takes.
        g.performItemClick(g.getChildAt(pos), pos, g.getItemIdAtPosition(pos));
    }

    private void slide(int id, int action, float fraction) {
        ShadowLooper.idleMainLooper();
        SeekBar sb = v(id);
        // Maps fraction onto the padded track. For example, paddings of 10 and a width of 220 turn
        // 0.5 into 10 + 0.5 * 200 = 110.
        float x = sb.getPaddingLeft() + fraction * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
        // Sends one event per call, so callers send DOWN and UP separately to start and end
        // tracking.
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    private void assertShown(int shown) {
        for (int id : new int[]{MAIN, SETTING, FAVOR, BRIGHT, SOUND}) {
            assertEquals(id == shown ? View.VISIBLE : View.GONE, v(id).getVisibility());
        }
    }

    @Test
    public void tapOpensMainGridOnlyWhenSettingsWritableAndOutsideTapCloses() {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        int uid = android.os.Process.myUid();
        // Denies WRITE_SETTINGS for this uid and package through app ops. The tap must then show
        // no panel and start the manage-write-settings screen for this package instead.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open();
        assertNull(panel);
        Intent perm = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, perm.getAction());
        assertEquals("package:" + app.getPackageName(), perm.getDataString());

        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        open();
        assertTrue(panel.isShowing());
        assertShown(MAIN);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // Moving to the settings section first shows the ads box closes the panel from a section
        // other than main.
        pick(MAIN, 1);
        v(R.id.main_popup_ads_box_container).performClick();
        assertFalse(panel.isShowing());
        open();
        assertShown(MAIN);
        v(R.id.main_popup_background_dismiss).performClick();
        // Unlike the ads box click, the background dismiss only takes effect after the looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isShowing());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void gridItemsSwapPanelsAndBackReturnsToTheOpener() {
        // Main slot 1 opens settings. Settings slots 7 and 8 open brightness and sound, whose back
        // buttons return to settings. Settings slot 4 goes back to main, main slot 3 opens
        // favourites, and favourites slot 4 returns to main.
        open();
        pick(MAIN, 1);
        assertShown(SETTING);
        pick(SETTING, 7);
        assertShown(BRIGHT);
        v(R.id.main_popup_bright_control_back).performClick();
        assertShown(SETTING);
        pick(SETTING, 8);
        assertShown(SOUND);
        v(R.id.main_popup_sound_control_back).performClick();
        assertShown(SETTING);
        pick(SETTING, 4);
        assertShown(MAIN);
        pick(MAIN, 3);
        assertShown(FAVOR);
        pick(FAVOR, 4);
        assertShown(MAIN);
    }

    @Test
    public void brightnessAndVolumeSlidersWriteTheSystem() {
        ContentResolver cr = app.getContentResolver();
        open();
        pick(MAIN, 1);
        pick(SETTING, 7);
        slide(R.id.main_popup_bright_control_sblevel, MotionEvent.ACTION_DOWN, 0.5f);
        slide(R.id.main_popup_bright_control_sblevel, MotionEvent.ACTION_UP, 0.5f);
        // Releasing at the middle of the level track must store 128 as screen brightness.
        assertEquals(128, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        // At 4/6 of the timeout track the label already reads "5 min" on touch down. The -1
        // default read back shows nothing is written until release, which then stores 300000 ms.
        slide(R.id.main_popup_bright_control_sbtimeout, MotionEvent.ACTION_DOWN, 4 / 6f);
        assertEquals("5 min", ((TextView) v(R.id.main_popup_bright_control_tv_timeout)).getText().toString());
        assertEquals(-1, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        slide(R.id.main_popup_bright_control_sbtimeout, MotionEvent.ACTION_UP, 4 / 6f);
        assertEquals(300000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // Turning auto brightness on stores mode 1 and disables the manual level bar.
        v(R.id.main_popup_bright_control_cbauto).performClick();
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(v(R.id.main_popup_bright_control_sblevel).isEnabled());

        v(R.id.main_popup_bright_control_back).performClick();
        pick(SETTING, 8);
        AudioManager am = app.getSystemService(AudioManager.class);
        int[] bars = {R.id.main_popup_sound_sb_ring, R.id.main_popup_sound_sb_media, R.id.main_popup_sound_sb_alarm, R.id.main_popup_sound_sb_call};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL};
        // Each bar is released at a different point, 1/5 to 4/5. Each stream's volume must then
        // equal its bar's progress, whatever scale that stream uses.
        for (int i = 0; i < 4; i++) {
            slide(bars[i], MotionEvent.ACTION_DOWN, (i + 1) / 5f);
            slide(bars[i], MotionEvent.ACTION_UP, (i + 1) / 5f);
            assertEquals(((SeekBar) v(bars[i])).getProgress(), am.getStreamVolume(streams[i]));
        }
    }
}

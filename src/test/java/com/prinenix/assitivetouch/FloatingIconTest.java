/*
 * Robolectric tests for the floating icon that EasyTouchService adds as an overlay window. start()
 * builds and starts the service with its start action, drains the main looper and looks up the
 * attached FloatingView in the shadow window manager. Later helpers need that order: touch()
 * dispatches straight to the icon, params() reads its window layout, and ticker() reads the
 * service's last foreground notification. The tests cover the overlay-permission gate, stored
 * theme, size and alpha, dragging with edge snapping, the tap, double-tap and long-press gestures,
 * and the stop action.
 */
package com.prinenix.assitivetouch;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import com.prinenix.assitivetouch.UI.ShowIconActivity;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.service.NavigationService;
import com.prinenix.assitivetouch.view.floatingview.FloatingView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<EasyTouchService> service;
    private FloatingView icon;

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, but static fields keep their values.
        // Clearing this one makes every test start without a navigation service. The double-tap
        // test depends on that state, because it expects the accessibility settings screen to
        // open.
        NavigationService.navigationService = null;
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void start() {
        // The action string must match the one the service checks for to start the overlay.
        // start() is called again after a destroy, so the field always holds the latest
        // controller.
        service = Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        icon = findIcon();
    }

    /**
     * Drains the looper first so that views posted by the service are present. Only a FloatingView
     * that has a parent counts as shown; null means no icon is attached.
     */
    private FloatingView findIcon() {
        ShadowLooper.idleMainLooper();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingView && v.getParent() != null) return (FloatingView) v;
        }
        return null;
    }

    /**
     * Down and event times are 0 and there are no meta flags. A freshly obtained event has no
     * offset, so its raw coordinates equal x and y.
     */
    private void touch(int action, float x, float y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap() {
        touch(ACTION_DOWN, 50, 50);
        touch(ACTION_UP, 50, 50);
    }

    private void idle(int ms) {
        // One extra millisecond makes a timeout of exactly ms expire rather than sit on its
        // boundary.
        ShadowLooper.idleMainLooper(ms + 1, TimeUnit.MILLISECONDS);
    }

    private boolean panelShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private String ticker() {
        // Checks that the notification is posted under id 101, so a notification with another id
        // cannot satisfy the caller's text check.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        return shadowOf(service.get()).getLastForegroundNotification().tickerText.toString();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    @Test
    public void startShowsStoredIconInOverlayAndRunningNotificationOnlyWithOverlayPermission() {
        // Without overlay permission the service adds no icon and stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        assertNull(icon);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(true);
        start();
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        // Defaults give a width of 100 dp, and a stored alpha of 35 shows as 0.405.
        assertEquals(Math.round(100 * m.density), icon.getWidth());
        assertEquals(0.405f, icon.getAlpha(), 1e-4);
        // Destroying first makes the next start() rebuild the icon from the newly stored theme,
        // size and alpha. A stored size of 30 then gives 80 dp, and an alpha of 100 shows as 0.99.
        service.destroy();
        EasyTouchApplication a = (EasyTouchApplication) app;
        a.setDisplayTheme(2);
        a.setDisplaySize(30);
        a.setDisplayAlpha(100);
        start();
        ImageView img = icon.findViewById(R.id.floatingview_icon);
        assertEquals(R.drawable.ic_theme_3, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(Math.round(80 * m.density), icon.getWidth());
        assertEquals(0.99f, icon.getAlpha(), 1e-4);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params().type);
        assertNotEquals(0, params().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertEquals(PixelFormat.TRANSLUCENT, params().format);
        // The icon opens flush against the right edge at half the screen height.
        assertEquals(m.widthPixels - icon.getWidth(), params().x);
        assertEquals(m.heightPixels / 2, params().y);
        assertEquals(app.getString(R.string.app_name) + " is running", ticker());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void moveWithinSlopTapsWhileDragFollowsFingerAndSnapsToNearestEdgeWithoutClick() {
        start();
        int right = params().x;
        int y = params().y;
        // Moving from (250,200) to (50,150) shifts the window by the same delta, 200 left and 50
        // up.
        touch(ACTION_DOWN, 250, 200);
        touch(ACTION_MOVE, 50, 150);
        assertEquals(right - 200, params().x);
        assertEquals(y - 50, params().y);
        touch(ACTION_UP, 50, 150);
        // On release the icon snaps to the nearer side, which here is the left edge at x 0.
        assertEquals(0, params().x);
        touch(ACTION_DOWN, 50, 150);
        // Dragging 150 px right from the left edge and releasing snaps back to the starting
        // right-edge x.
        touch(ACTION_MOVE, 200, 150);
        touch(ACTION_UP, 200, 150);
        assertEquals(right, params().x);
        // After the double-tap timeout has passed, neither drag has opened the panel or started an
        // activity.
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertFalse(panelShown());
        assertNull(shadowOf(app).getNextStartedActivity());

        touch(ACTION_DOWN, 50, 50);
        // A 3 by 2 px move stays inside the touch slop. It counts as a tap, leaves x unchanged,
        // and opens the panel once the double-tap timeout passes.
        touch(ACTION_MOVE, 53, 52);
        touch(ACTION_UP, 53, 52);
        assertEquals(right, params().x);
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertTrue(panelShown());
    }

    @Test
    public void doubleTapRunsItsActionAndLongPressHidesIconUntilShowIconActivity() {
        start();
        // Two taps inside the double-tap window run the double-tap action instead of opening the
        // panel. With no navigation service, that action opens the accessibility settings.
        tap();
        tap();
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertFalse(panelShown());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Holding past the long-press timeout hides the icon, and the notification ticker switches
        // to the "in here" text.
        touch(ACTION_DOWN, 50, 50);
        idle(ViewConfiguration.getLongPressTimeout());
        touch(ACTION_UP, 50, 50);
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertFalse(panelShown());
        assertNull(findIcon());
        assertEquals(app.getString(R.string.app_name) + " in here", ticker());

        shadowOf(app).clearStartedServices();
        // ShowIconActivity starts no service without overlay permission. With permission it starts
        // one, and feeding that intent back to the service restores the icon and the "is running"
        // ticker.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(ShowIconActivity.class).create();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(ShowIconActivity.class).create();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNotNull(findIcon());
        assertEquals(app.getString(R.string.app_name) + " is running", ticker());
    }

    @Test
    public void stopActionStopsServiceAndRemovesIcon() {
        start();
        // The stop action takes the service out of the foreground and stops it. The icon is only
        // gone once the service is destroyed.
        service.withIntent(new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNull(findIcon());
    }
}

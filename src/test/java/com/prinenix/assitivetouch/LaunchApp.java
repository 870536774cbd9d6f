/*
 * Runs the app's launcher screen under Robolectric and prints what it shows rather than asserting.
 * The output lists each activity the screen opened, the texts of its rows, every overlay window
 * with its position, size and alpha, and the title and text of the foreground notification. The
 * service printed is whichever one the launcher screen asked to start, built from that same
 * intent.
 */
package com.prinenix.assitivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The host's part only; run with mvn -B -q test -Dtest=LaunchApp (the plain test run skips it). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Grants the write-settings app op as well as overlay permission, so screens that check
        // either one go ahead.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved by name from the package's launch intent instead of being
        // named in the test.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Drains every activity started over the launcher screen, in the order they were started.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            System.out.println("Opened over it: " + i.getComponent().getShortClassName());
        }
        // Takes the first service the launcher screen requested and builds it from that same
        // intent.
        Intent start = shadowOf(screen).getNextStartedService();
        Service service = Robolectric.buildService(Class.forName(start.getComponent().getClassName())
                .asSubclass(Service.class), start).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();

        // The rows are the children of the first child of the content view's first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        System.out.println(launcher.getComponent().getShortClassName() + ":");
        for (int r = 0; r < rows.getChildCount(); r++) {
            System.out.println("  " + texts(rows.getChildAt(r)));
        }
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The shadow also records an add that Android refused, hence the set.
        for (View v : new LinkedHashSet<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
            // Only overlay-type windows are printed. Other views the shadow window manager holds
            // are skipped.
            if (p.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                System.out.println("Overlay window " + v.getClass().getSimpleName() + " at " + p.x + "," + p.y
                        + " size " + v.getWidth() + "x" + v.getHeight() + " alpha " + v.getAlpha());
            }
        }
        Notification n = shadowOf(service).getLastForegroundNotification();
        System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String texts(View v) {
        // Switch is tested before TextView because Switch extends TextView; swapping the checks
        // would print the switch's label instead of its state.
        if (v instanceof Switch) {
            return ((Switch) v).isChecked() ? "[on]" : "[off]";
        } else if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        String s = "";
        // Views that are neither text nor groups give an empty string. Group children are joined
        // with ": ", skipping empty parts; for example, children giving "Size", "" and "[on]"
        // produce "Size: [on]".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            s += s.isEmpty() || t.isEmpty() ? t : ": " + t;
        }
        return s;
    }
}

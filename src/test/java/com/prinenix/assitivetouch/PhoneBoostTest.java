/*
 * Tests the RAM-clean screens and the panel's boost item against a shadowed ActivityManager whose
 * running services, per-pid memory and kills are scripted. running() registers a fake service and,
 * when it has a label, installs its package. scan() builds PhoneBoostActivity and drains the main
 * looper so the scan's results are shown. The tests then read the list, the size header and the
 * activities or toasts that follow a clean. setUp resets the static boost timestamps, the cached
 * toast and the memory figures, and makes AsyncTasks run inline, because those statics outlive a
 * single test.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.UI.AlreadyBoostActivity;
import com.prinenix.assitivetouch.UI.PhoneBoostActivity;
import com.prinenix.assitivetouch.UI.PhoneBoostDoneActivity;
import com.prinenix.assitivetouch.controller.ClearRamController;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.util.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Config line swaps in the Am shadow for ActivityManager in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.Am.class)
public class PhoneBoostTest {
    /** Robolectric 4.18.1 has no process-memory setter: PSS per pid, and kills that free 1 MB each. */
    @Implements(ActivityManager.class)
    public static class Am extends ShadowActivityManager {
        /**
         * PSS in KB keyed by pid. Pids missing from the map report 0.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        /**
         * Package names in the order they were killed, repeats included.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Only pids[0] is answered, in a one-element array. The value is stored as dalvik PSS,
            // which counts toward the info's total PSS.
            Debug.MemoryInfo m = new Debug.MemoryInfo();
            m.dalvikPss = pssKb.getOrDefault(pids[0], 0);
            return new Debug.MemoryInfo[] {m};
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
            // Reaches the test's static mem, so each kill raises free memory by 1 MB (1 << 20
            // bytes).
            mem.availMem += 1 << 20;
        }
    }

    /**
     * Static so the shadow's kill hook can reach it. setUp replaces it with a fresh object for
     * every test.
     */
    static ActivityManager.MemoryInfo mem;
    Application app;
    /**
     * Grows with each running() call and is handed whole to setServices every time. Its size also
     * numbers the service class names.
     */
    List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both boost timestamps are static, and zero means no recent clean. Resetting them stops
        // one test's 30 s or 60 s recent-clean hand-off from leaking into the next.
        ClearRamController.boost_time = 0;
        PhoneBoostActivity.boosTime = 0;
        // Clears the cached toast so the next showToast builds a fresh one in this test's
        // application.
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        // AsyncTask work runs on the calling thread, so a scan or clean has finished by the looper
        // idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Am.pssKb.clear();
        Am.killed.clear();
        mem = new ActivityManager.MemoryInfo();
        // 4000 MB total with 1000 MB free is 3000 / 4000 = 75% used. That is the figure the
        // already-boosted and nothing-to-clean screens show.
        mem.totalMem = 4000L << 20;
        mem.availMem = 1000L << 20;
        am().setMemoryInfo(mem);
    }

    private ShadowActivityManager am() {
        return shadowOf((ActivityManager) app.getSystemService(ActivityManager.class));
    }

    /**
     * Each call adds one service. Calling twice with the same package and pid gives two services
     * in one process.
     */
    private void running(String pkg, String label, boolean system, int pid, String process, int kb) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // A null label leaves the package uninstalled, modelling a service whose package the
        // package manager does not know. This app's own package is already installed and is left
        // alone.
        if (label != null && !pkg.equals(app.getPackageName())) {
            shadowOf(app.getPackageManager()).installPackage(pi);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        }
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        // The list-size suffix keeps every service component distinct, even for a repeated
        // package.
        s.service = new ComponentName(pkg, pkg + ".Svc" + services.size());
        s.pid = pid;
        s.process = process;
        services.add(s);
        // A repeated pid overwrites its entry. Here the second Alpha call writes the same 3072 KB.
        Am.pssKb.put(pid, kb);
        am().setServices(services);
    }

    /** Beta (whitelisted, 2 MB) and Alpha (two services in one 3 MB process), plus ones never listed. */
    private PhoneBoostActivity scanTwoApps() {
        // Writes the default shared preferences file directly. Beta is on the whitelist, so it is
        // listed but left unchecked.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("whitelist", "com.example.beta").commit();
        running("com.example.beta", "Beta", false, 102, "com.example.beta", 2048);
        running("com.example.alpha", "Alpha", false, 101, "com.example.alpha", 3072);
        running("com.example.alpha", "Alpha", false, 101, "com.example.alpha", 3072);
        // The system-flagged package, this app's own package and the zero-KB Idle process are the
        // ones the scan must not list.
        running("com.example.sys", "Sys", true, 103, "com.example.sys", 4096);
        running(app.getPackageName(), "Me", false, 104, app.getPackageName(), 4096);
        running("com.example.idle", "Idle", false, 105, "com.example.idle", 0);
        return scan();
    }

    private PhoneBoostActivity scan() {
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        // Idles so results the scan posts to the main thread reach the views before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsRunningUserAppsOncePerProcessWithTotal() {
        PhoneBoostActivity a = scanTwoApps();
        ListView lv = a.findViewById(R.id.phoneboost_listview);
        // Alpha's two services share pid 101 and appear once, so only Alpha and Beta are listed,
        // Alpha first.
        assertEquals(2, lv.getAdapter().getCount());
        View alpha = lv.getAdapter().getView(0, null, lv);
        View beta = lv.getAdapter().getView(1, null, lv);
        assertEquals("Alpha", text(alpha, R.id.item_phone_boost_name));
        // 3072 KB / 1024 gives the "3 MB" label.
        assertEquals("3 MB", text(alpha, R.id.item_phone_boost_size));
        assertTrue(((CheckBox) alpha.findViewById(R.id.item_phone_boost_check)).isChecked());
        assertEquals("Beta", text(beta, R.id.item_phone_boost_name));
        assertFalse(((CheckBox) beta.findViewById(R.id.item_phone_boost_check)).isChecked());
        // The total 5 is 3 MB + 2 MB, so the unchecked whitelisted Beta still counts toward it.
        assertEquals("5", text(a.getWindow().getDecorView(), R.id.phone_boost_total_size));
    }

    @Test
    public void scanSkipsServicesOfPackagesUnknownToPackageManager() {
        // The two unlabelled packages are never installed, so only Alpha is listed and the total
        // is its 3 MB.
        running("com.example.gone", null, false, 107, "com.example.gone", 1024);
        running("com.example.alpha", "Alpha", false, 101, "com.example.alpha", 3072);
        running("com.example.gone2", null, false, 108, "com.example.gone2", 1024);
        PhoneBoostActivity a = scan();
        assertEquals(1, ((ListView) a.findViewById(R.id.phoneboost_listview)).getAdapter().getCount());
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.phone_boost_total_size));
    }

    @Test
    public void cleanKillsCheckedOnlyAndShowsFreedTotal() {
        // Gamma's service is registered before scanTwoApps adds the others, yet the list shows it
        // third, after Alpha and Beta.
        running("com.example.gamma", "Gamma", false, 106, "com.example.gamma", 1024);
        PhoneBoostActivity a = scanTwoApps();
        ListView lv = a.findViewById(R.id.phoneboost_listview);
        View gamma = lv.getAdapter().getView(2, null, lv);
        ((CheckBox) gamma.findViewById(R.id.item_phone_boost_check)).performClick();
        a.findViewById(R.id.activity_main_button_clean).performClick();
        assertEquals(Arrays.asList("com.example.alpha"), Am.killed);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBoostDoneActivity.class.getName(), next.getComponent().getClassName());
        PhoneBoostDoneActivity done = Robolectric.buildActivity(PhoneBoostDoneActivity.class, next).setup().get();
        // The reported 6 MB equals the listed sizes of Alpha, Beta and Gamma added together (3 + 2
        // + 1).
        assertEquals("Freed 6 MB RAM", text(done.getWindow().getDecorView(), R.id.clean_up_done_tv_result));
    }

    @Test
    public void reopenWithin30sOfCleanHandsOverToAlreadyBoost() {
        // With no services registered the list is empty, but the clean still records the boost
        // time that the next open checks.
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        a.findViewById(R.id.activity_main_button_clean).performClick();
        // Clears the first clean's started activity so the next intent read belongs to the second
        // open.
        shadowOf(app).clearNextStartedActivities();
        PhoneBoostActivity again = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlreadyBoostActivity.class.getName(), next.getComponent().getClassName());
        AlreadyBoostActivity ab = Robolectric.buildActivity(AlreadyBoostActivity.class, next).setup().get();
        // 75% comes from the 3000 MB used of 4000 MB set in setUp.
        assertEquals("Used RAM: 75%", text(ab.getWindow().getDecorView(), R.id.already_boost_tv_ram));
        ab.findViewById(R.id.already_boost_bt_done).performClick();
        assertTrue(ab.isFinishing());

        // Moving the last clean 31 s back puts it outside the 30 s window, so the screen stays
        // open and starts nothing.
        PhoneBoostActivity.boosTime = System.currentTimeMillis() - 31_000;
        assertFalse(Robolectric.buildActivity(PhoneBoostActivity.class).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingToCleanShowsUsedRamAndDone() {
        // Only a system app runs, so nothing is listed. The header switches to the used-RAM
        // percentage with "%", and the good-condition block and Done button appear.
        running("com.example.sys", "Sys", true, 103, "com.example.sys", 4096);
        PhoneBoostActivity a = scan();
        View root = a.getWindow().getDecorView();
        assertEquals("75", text(root, R.id.phone_boost_total_size));
        assertEquals("%", text(root, R.id.phone_boost_type));
        assertEquals(a.getString(R.string.used), text(root, R.id.phone_boost_des));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_device_in_good).getVisibility());
        View done = a.findViewById(R.id.activity_main_button_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void panelBoostCleansInBackgroundThenAlreadyBoostWithinAMinute() {
        running("com.example.alpha", "Alpha", false, 101, "com.example.alpha", 3072);
        running("com.example.beta", "Beta", false, 102, "com.example.beta", 2048);
        running(app.getPackageName(), "Me", false, 104, app.getPackageName(), 4096);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Overlay and write-settings permissions are granted first so the service can show its
        // panel.
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class,
                new Intent(app, EasyTouchService.class)
                        .setAction("com.truiton.foregroundservice.action.startforeground"))
                .create().startCommand(0, 1).get();
        service.showPopup();
        Dialog panel = ShadowDialog.getLatestDialog();
        GridView grid = panel.findViewById(R.id.main_popup_gv_main);
        // Looks up the item whose action is 1009 instead of relying on a fixed slot in the main
        // grid.
        int pos = 0;
        while (((ActionItem) grid.getAdapter().getItem(pos)).getAction() != 1009) pos++;
        ViewGroup item = (ViewGroup) grid.getAdapter().getView(pos, null, grid);
        grid.performItemClick(item, pos, pos);
        // The click starts an animation on the item's first grandchild view before the clean runs.
        assertNotNull(((ViewGroup) item.getChildAt(0)).getChildAt(0).getAnimation());
        // Idling runs the posted clean, which closes the panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        // No whitelist is written in this test, so both Alpha and Beta are killed, while this
        // app's own package is not.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), Am.killed);
        // Only the prefix is checked. Its 2 matches the 2 MB the two shadow kills add to free
        // memory.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Freed RAM: 2"));

        shadowOf(app).clearNextStartedActivities();
        // A second tap within the minute kills nothing more and starts AlreadyBoostActivity
        // instead.
        service.showPopup();
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals(2, Am.killed.size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlreadyBoostActivity.class.getName(), next.getComponent().getClassName());

        // Moving the last boost 61 s back reopens cleaning. With no services left there is nothing
        // to kill, so a good-condition toast shows and no activity starts.
        ClearRamController.boost_time = System.currentTimeMillis() - 61_000;
        am().setServices(new ArrayList<>());
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Your phone is in good condition.", ShadowToast.getTextOfLatestToast());
    }
}

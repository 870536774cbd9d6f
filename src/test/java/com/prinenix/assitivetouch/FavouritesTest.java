/*
 * Tests the popup's favourites grid and the app picker against a launcher app called Notes. setUp
 * installs Notes with a green ColorDrawable icon and a MAIN/LAUNCHER filter so the picker lists
 * it. openPanel starts EasyTouchService with its start action, shows the popup and hands back the
 * dialog. The picker either returns the chosen app to the service, which fills a favourites slot
 * and stores it under list_favor, or launches the app itself when opened from the main grid's
 * all-apps item.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.Model.AppInfo;
import com.prinenix.assitivetouch.UI.AllAppActivity;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.service.EasyTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private static final String START = "com.truiton.foregroundservice.action.startforeground";
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    private Application app;
    /**
     * Kept so a test can deliver a further start command to the same service instance once the
     * picker replies.
     */
    private ServiceController<EasyTouchService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES.getPackageName();
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES.getPackageName();
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        shadowOf(app.getPackageManager()).setApplicationIcon(notes.packageName, new ColorDrawable(Color.GREEN));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(NOTES);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(NOTES, filter);
    }

    private Dialog openPanel() {
        service = Robolectric.buildService(EasyTouchService.class,
                new Intent(app, EasyTouchService.class).setAction(START)).create().startCommand(0, 1);
        service.get().showPopup();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(GridView grid, int pos) {
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    private ActionItem slot(GridView grid, int pos) {
        return (ActionItem) grid.getAdapter().getItem(pos);
    }

    /** Builds the picker from the app's intent, checks the labels are sorted and taps "Notes". */
    private Activity pickNotes(Intent intent) {
        Activity picker = Robolectric.buildActivity(AllAppActivity.class, intent).setup().get();
        GridView apps = (GridView) picker.findViewById(R.id.all_app_list);
        String prev = "";
        int notes = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            String label = ((TextView) apps.getAdapter().getView(i, null, apps)
                    .findViewById(R.id.custom_button_layout_text)).getText().toString();
            // Labels must be sorted ignoring case, each no smaller than the one before it.
            assertTrue(prev.compareToIgnoreCase(label) <= 0);
            prev = label;
            // Records the row labelled Notes; if no row has that label the index stays -1.
            notes = "Notes".equals(label) ? i : notes;
        }
        tap(apps, notes);
        return picker;
    }

    @Test
    public void addAppSlotPicksLaunchesAndResets() {
        Dialog panel = openPanel();
        // Main-grid position 3 brings up the favourites grid, whose slot 1 starts as the add-app
        // slot 1013.
        tap((GridView) panel.findViewById(R.id.main_popup_gv_main), 3);
        GridView favor = (GridView) panel.findViewById(R.id.main_popup_gv_favor);
        assertEquals(1013, slot(favor, 1).getAction());
        shadowOf(app).clearNextStartedActivities();
        tap(favor, 1);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        // The picker learns which slot to fill from the pos extra.
        assertEquals(1, pick.getIntExtra("pos", -1));

        shadowOf(app).clearStartedServices();
        // Picking Notes finishes the picker and sends the choice back to the service as a start
        // command.
        assertTrue(pickNotes(pick).isFinishing());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(START, sent.getAction());
        // The intent crosses processes as a parcel, as Android delivers it.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // After unparcelling, extras are read with the test's class loader.
        received.setExtrasClassLoader(getClass().getClassLoader());
        // startId 2 follows the 1 used by the first start command.
        service.get().onStartCommand(received, 0, 2);

        // Slot 1 now holds an app entry, action 2000, tied to the Notes package.
        assertEquals(2000, slot(favor, 1).getAction());
        assertEquals("com.example.notes", slot(favor, 1).getPackageName());
        // A row recycled for the "add app" slot before the app's icon loaded keeps its own icon.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View row = favor.getAdapter().getView(1, null, favor);
        // The row built for slot 1 is passed back as convertView for slot 0, so an icon load still
        // pending for Notes must not land on it.
        favor.getAdapter().getView(0, row, favor);
        // Inline AsyncTasks plus an idled main looper finish any icon load before the drawable is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ImageView) row.findViewById(R.id.custom_button_layout_img)).getDrawable() instanceof ColorDrawable);
        // Stored entries are comma-separated, and an app slot is written as its action and package
        // joined by a colon.
        assertTrue(SharedPreferenceUtils.getInstance(app).getString("list_favor", "")
                .startsWith("1013,2000:com.example.notes,1013"));

        shadowOf(app).clearNextStartedActivities();
        tap(favor, 1);
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());

        // A long press on the filled slot resets it to the add-app action and rewrites the stored
        // list.
        favor.getOnItemLongClickListener().onItemLongClick(favor, null, 1, 1);
        assertEquals(1013, slot(favor, 1).getAction());
        assertTrue(SharedPreferenceUtils.getInstance(app).getString("list_favor", "").startsWith("1013,1013,"));
    }

    @Test
    public void allAppsLaunchesThePickedApp() {
        // Position 0 of this main list is the all-apps item.
        SharedPreferenceUtils.getInstance(app).setString("list_main", "1020,1001,1002,1003,1000,1009,1022,1019,1012");
        Dialog panel = openPanel();
        shadowOf(app).clearNextStartedActivities();
        tap((GridView) panel.findViewById(R.id.main_popup_gv_main), 0);
        assertFalse(panel.isShowing());
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        // The lauch_app extra makes the picker launch the chosen app itself.
        assertTrue(pick.getBooleanExtra("lauch_app", false));

        shadowOf(app).clearStartedServices();
        assertTrue(pickNotes(pick).isFinishing());
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
        // In that mode no start command goes back to the service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

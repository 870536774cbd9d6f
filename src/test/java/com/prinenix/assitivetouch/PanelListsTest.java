/*
 * Robolectric tests for the panel lists and stored settings kept by EasyTouchApplication. setUp
 * installs a fake package with the label "Notes" and a known green icon. The favourites test saves
 * that package into a slot, reloads, and checks the entry is rebuilt from the package manager. It
 * also checks that the slot falls back once the package is gone. The other tests check the main
 * panel's default codes, names and icons and the defaults of unset settings.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Adapters.ActionAdapter;
import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.constant.ACTION;
import com.prinenix.assitivetouch.database.AppPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PanelListsTest {
    private static final String PKG = "com.example.notes";
    /**
     * One shared instance, so assertSame can prove the reloaded icon comes from the package
     * manager.
     */
    private final Drawable icon = new ColorDrawable(Color.GREEN);
    private EasyTouchApplication app;

    @Before
    public void setUp() {
        app = (EasyTouchApplication) RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        // The label and icon are registered separately, and the reload test expects both back.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(PKG, icon);
    }

    @Test
    public void favouriteAppComesBackInItsSlotAfterRestart() {
        app.loadDataList();
        ArrayList<ActionItem> favor = app.getActionListFavor();
        // The stored label "old label" and null icon are overwritten on reload.
        favor.set(2, new ActionItem(2000, "old label", null, 1, PKG));
        app.saveList("list_favor", favor);

        app.loadDataList();
        ArrayList<ActionItem> back = app.getActionListFavor();
        // Reloading builds a new list object rather than returning the saved one.
        assertNotSame(favor, back);
        assertEquals(9, back.size());
        assertEquals(2000, back.get(2).getAction());
        assertEquals(PKG, back.get(2).getPackageName());
        // The name and icon come from the installed package, not from the saved item.
        assertEquals("Notes", back.get(2).getName());
        assertSame(icon, back.get(2).getIcon());
        // Slots not touched keep their defaults: 1014 at 4 and 1013 at 8.
        assertEquals(1014, back.get(4).getAction());
        assertEquals(1013, back.get(8).getAction());

        // Once the package is gone, its slot reloads as the shared ACTION.ADD_APP item.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        app.loadDataList();
        assertSame(ACTION.ADD_APP, app.getActionListFavor().get(2));
    }

    @Test
    public void firstPanelOpenShowsDefaultNamesAndIcons() {
        app.loadDataList();
        ArrayList<ActionItem> main = app.getActionListMain();
        ActionAdapter adapter = new ActionAdapter(app, 0, main);
        GridView grid = new GridView(app);
        // The first eight main slots, with labels and icons taken from ACTION's map for each code.
        int[] codes = {1018, 1001, 1002, 1003, 1000, 1009, 1022, 1019};
        String[] names = {"Notifications", "Settings", "Lock screen", "Favorites", "Home", "Boost",
                "Back", "Recent apps"};
        assertEquals(9, adapter.getCount());
        // The ninth slot holds code 1012; the loop checks only the first eight.
        assertEquals(1012, main.get(8).getAction());
        for (int i = 0; i < 8; i++) {
            View row = adapter.getView(i, null, grid);
            TextView name = (TextView) row.findViewById(R.id.custom_button_layout_text);
            ImageView image = (ImageView) row.findViewById(R.id.custom_button_layout_img);
            assertEquals(codes[i], main.get(i).getAction());
            assertEquals(names[i], name.getText().toString());
            assertEquals(View.VISIBLE, name.getVisibility());
            assertSame(ACTION.getActionMap().get(codes[i]).getIcon(), image.getDrawable());
        }
    }

    @Test
    public void unsetValuesAnswerTheirDefaults() {
        // Unset gestures default to 1026, 1019 and 1027. Setting double_click leaves one_click at
        // its default.
        assertEquals(1026, app.getGestureAction("one_click"));
        assertEquals(1019, app.getGestureAction("double_click"));
        assertEquals(1027, app.getGestureAction("long_press"));
        app.setGestureAction("double_click", 1000);
        assertEquals(1000, app.getGestureAction("double_click"));
        assertEquals(1026, app.getGestureAction("one_click"));

        // Display defaults are anim -1, size 50, alpha 35 and theme 0.
        assertEquals(-1, app.getDisplayAnim());
        assertEquals(50, app.getDisplaySize());
        assertEquals(35, app.getDisplayAlpha());
        assertEquals(0, app.getDisplayTheme());
        // The default background is the first entry of the colour list.
        assertEquals(app.getColorList()[0].intValue(), app.getDisplayBackground());
        assertFalse(AppPreferencesUtils.isVIP(app));
        assertFalse(AppPreferencesUtils.isLockDelay(app));
    }
}

/*
 * Keeps a static reference to the running Application so that other classes reach it through
 * getInstance, and sets up the shared image loader at start. The display settings and gesture
 * actions are read and written through SharedPreferenceUtils, each key with its own default. The
 * three panel lists are filled only by loadDataList, and their getters return null until it runs.
 * Each list is stored as one comma-joined string of slot codes. loadList turns that string back
 * into ActionItem objects, rebuilding app slots from the package manager and the other slots from
 * the ACTION map.
 */
package com.prinenix.assitivetouch;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.constant.ACTION;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the user's display choices, gesture actions and the three 3 x 3 panel lists, all kept in
 * the default preferences.
 */
public class EasyTouchApplication extends Application {
    /**
     * Set in onCreate, so callers of getInstance and isNetworkAvailable depend on the Application
     * having been created first.
     */
    private static EasyTouchApplication instance;

    /**
     * Codes for the nine cells of each panel in row-by-row order. loadList uses them only when no
     * list is saved under the panel's key, and keeps their order.
     */
    private static final int[] DEFAULT_MAIN = {1018, 1001, 1002, 1003, 1000, 1009, 1022, 1019, 1012};
    private static final int[] DEFAULT_SETTING = {1005, 1007, 1008, 1004, 1011, 1010, 1006, 1017, 1024};
    /**
     * copyOf maps code 1013 to the shared ACTION.ADD_APP item, so eight of the nine favourites
     * cells start as that item.
     */
    private static final int[] DEFAULT_FAVOR = {1013, 1013, 1013, 1013, 1014, 1013, 1013, 1013, 1013};

    private ArrayList<ActionItem> actionListMain;
    private ArrayList<ActionItem> actionListSetting;
    private ArrayList<ActionItem> actionListFavor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static EasyTouchApplication getInstance() {
        return instance;
    }

    /**
     * Uses the static instance rather than this, so static callers can use it once onCreate has
     * run. A null active network counts as not connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    private SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance(this);
    }

    public int getDisplayAnim() {
        return prefs().getInt("display_anim", -1);
    }

    public void setDisplayAnim(int anim) {
        prefs().setInt("display_anim", anim);
    }

    /** Unset size and alpha answer what the Display screen shows for them: 50 and 35. */
    public int getDisplaySize() {
        return prefs().getInt("display_size", 50);
    }

    public void setDisplaySize(int size) {
        prefs().setInt("display_size", size);
    }

    public int getDisplayAlpha() {
        return prefs().getInt("display_alpha", 35);
    }

    public void setDisplayAlpha(int alpha) {
        prefs().setInt("display_alpha", alpha);
    }

    public int getDisplayTheme() {
        return prefs().getInt("display_theme", 0);
    }

    public void setDisplayTheme(int theme) {
        prefs().setInt("display_theme", theme);
    }

    public int getDisplayBackground() {
        // The default is entry 0 of getColorList, so an unset background equals what choosing
        // position 0 in the colour list would store.
        return prefs().getInt("display_background", getColorList()[0]);
    }

    public void setDisplayBackground(int color) {
        prefs().setInt("display_background", color);
    }

    public ArrayList<Integer> getThemeList() {
        // Builds a new list on every call, so a caller may change it without affecting later
        // results. getColorList likewise returns a new array each time.
        return new ArrayList<>(Arrays.asList(R.drawable.ic_theme_1, R.drawable.ic_theme_2,
                R.drawable.ic_theme_3, R.drawable.ic_theme_4));
    }

    public Integer[] getColorList() {
        return new Integer[]{0xFF212121, 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A,
                0xFFEF6C00, 0xFF00838F, 0xFF4E342E};
    }

    /**
     * Unset gestures run the service's own defaults: one tap opens the panel, a double tap the
     * recent apps, a long press hides the icon.
     */
    public int getGestureAction(String key) {
        // Example: the key "double_click" gives 1019, "long_press" gives 1027, and any other key,
        // such as "one_click", gives 1026.
        int defValue = "double_click".equals(key) ? 1019 : "long_press".equals(key) ? 1027 : 1026;
        return prefs().getInt(key, defValue);
    }

    public void setGestureAction(String key, int action) {
        prefs().setInt(key, action);
    }

    /**
     * Must run before the list getters are read. Each call rebuilds all three lists from
     * preferences, so in-memory edits that were not passed to saveList are lost.
     */
    public void loadDataList() {
        actionListMain = loadList("list_main", DEFAULT_MAIN);
        actionListSetting = loadList("list_setting", DEFAULT_SETTING);
        actionListFavor = loadList("list_favor", DEFAULT_FAVOR);
    }

    public ArrayList<ActionItem> getActionListMain() {
        return actionListMain;
    }

    public ArrayList<ActionItem> getActionListSetting() {
        return actionListSetting;
    }

    public ArrayList<ActionItem> getActionListFavor() {
        return actionListFavor;
    }

    /**
     * Stores one entry a slot: the action code, or "2000:" and the package for an app.
     */
    public void saveList(String key, ArrayList<ActionItem> list) {
        ArrayList<String> slots = new ArrayList<>();
        for (ActionItem item : list) {
            // Example: items with actions 1001 and 1002 around an app of package p are stored as
            // "1001,2000:p,1002", and loadList reads each slot back the same way.
            slots.add(item.getAction() == 2000 ? "2000:" + item.getPackageName() : String.valueOf(item.getAction()));
        }
        prefs().setString(key, TextUtils.join(",", slots));
    }

    private ArrayList<ActionItem> loadList(String key, int[] defaults) {
        ArrayList<String> slots = new ArrayList<>();
        String saved = prefs().getString(key, null);
        // The defaults are used only when nothing has ever been saved under the key.
        if (saved != null) {
            slots.addAll(Arrays.asList(saved.split(",")));
        } else {
            for (int action : defaults) {
                slots.add(String.valueOf(action));
            }
        }
        // Capacity 9 matches the 3 x 3 panel, but the list takes as many slots as the stored
        // string holds.
        ArrayList<ActionItem> list = new ArrayList<>(9);
        for (String slot : slots) {
            // substring(5) drops the five-character "2000:" prefix and leaves the package name.
            list.add(slot.startsWith("2000:") ? loadApp(slot.substring(5)) : copyOf(Integer.parseInt(slot)));
        }
        return list;
    }

    private ActionItem copyOf(int action) {
        // Code 1013 returns the one shared ADD_APP object rather than a copy, so every such cell
        // refers to the same instance.
        if (action == 1013) {
            return ACTION.ADD_APP;
        }
        ActionItem item = ACTION.getActionMap().get(action);
        // Other codes get a fresh ActionItem, so a setChecked call on one panel's copy leaves the
        // map's entry unchanged. packageName stays null for actions that are not apps.
        return new ActionItem(action, item.getName(), item.getIcon(), item.isChecked(), null);
    }

    /**
     * An app that is no longer installed gives its slot back as "add app".
     */
    private ActionItem loadApp(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            String name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            // Keeps the package name so that saveList can write the slot back as "2000:" followed
            // by the package.
            return new ActionItem(2000, name, pm.getApplicationIcon(packageName), 1, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return ACTION.ADD_APP;
        }
    }
}

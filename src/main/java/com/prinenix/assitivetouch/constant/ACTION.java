/*
 * Holds a lazily built map from action code to ActionItem, with names and drawables read from the
 * application's resources, so EasyTouchApplication must have its instance before ACTION is first
 * touched. The ADD_APP and FLASHLIGHT initializers call getActionMap during class initialization,
 * so loading the class fills the map. getActionGestureList returns items from that same map, so a
 * change to one item, such as its checked state, shows everywhere it is used.
 */
package com.prinenix.assitivetouch.constant;

import android.content.res.Resources;
import android.media.AudioManager;

import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every action code the panel and the gestures use, each with its short name and icon. 2000 is an
 * installed app, whose name and icon come from the package manager.
 */
public class ACTION {
    /**
     * Null until getActionMap first runs; afterwards every caller shares this one map and its
     * items.
     */
    private static HashMap<Integer, ActionItem> actionMap;

    /**
     * Runs in class initialization after actionMap's declaration, which has no initializer, so the
     * map built here is not reset afterwards.
     */
    public static ActionItem ADD_APP = getActionMap().get(1013);
    public static ActionItem FLASHLIGHT = getActionMap().get(1010);

    /**
     * The actions a gesture of the floating icon can run, in the order the picker shows them.
     */
    private static final int[] GESTURE_ACTIONS = {1026, 1027, 1000, 1022, 1019, 1018, 1002, 1009,
            1010, 1021, 1023, 1020, 1028};

    public static HashMap<Integer, ActionItem> getActionMap() {
        // Built once; later calls return the same map without reloading any resources.
        if (actionMap == null) {
            actionMap = new HashMap<>();
            put(1000, "Home", R.drawable.ic_action_home);
            put(1001, "Settings", R.drawable.ic_action_settings);
            put(1002, "Lock screen", R.drawable.ic_action_lock);
            put(1003, "Favorites", R.drawable.ic_action_favor);
            put(1004, "Location", R.drawable.ic_action_location);
            put(1005, "Wi-Fi", R.drawable.ic_action_wifi);
            put(1006, "Airplane", R.drawable.ic_action_airplane);
            put(1007, "Bluetooth", R.drawable.ic_action_bluetooth);
            put(1008, "Auto-rotate", R.drawable.ic_screen_rotation_white_36dp);
            put(1009, "Boost", R.drawable.ic_action_boost);
            put(1010, "Flashlight", R.drawable.ic_action_flashlight);
            put(1011, "Back", R.drawable.ic_action_back);
            put(1012, "Normal", R.drawable.ic_notifications_active_white_36dp);
            put(1013, "", R.drawable.ic_add_action);
            // Codes 1011, 1014 and 1022 all carry the name Back and the same icon; only their
            // codes tell them apart.
            put(1014, "Back", R.drawable.ic_action_back);
            put(1015, "Volume up", R.drawable.ic_action_volume_up);
            put(1016, "Volume down", R.drawable.ic_action_volume_down);
            put(1017, "Brightness", R.drawable.ic_action_brightness);
            put(1018, "Notifications", R.drawable.ic_action_notification);
            put(1019, "Recent apps", R.drawable.ic_action_recent);
            put(1020, "All apps", R.drawable.ic_action_all_apps);
            put(1021, "Screenshot", R.drawable.ic_action_screenshot);
            put(1022, "Back", R.drawable.ic_action_back);
            put(1023, "Power", R.drawable.ic_action_power);
            put(1024, "Volume", R.drawable.ic_action_volume);
            put(1025, "Mobile data", R.drawable.ic_action_mobile_data);
            put(1026, "Open panel", R.drawable.ic_action_open_panel);
            put(1027, "Hide", R.drawable.ic_action_hide);
            put(1028, "Camera", R.drawable.ic_action_camera);
            put(2000, "App", R.drawable.ic_action_app);
            // The sound item's state is the ringer mode; its name and icon are those of normal.
            actionMap.get(1012).setChecked(AudioManager.RINGER_MODE_NORMAL);
        }
        return actionMap;
    }

    private static void put(int action, String name, int iconId) {
        Resources res = EasyTouchApplication.getInstance().getResources();
        // The drawable is loaded once here and shared by every view that shows this item.
        actionMap.put(action, new ActionItem(action, name, res.getDrawable(iconId), 1, null));
    }

    /**
     * Returns a new list on each call, but its items are the map's shared objects. Its 13 entries
     * follow GESTURE_ACTIONS, and each of those codes is in the map, so the list holds no nulls.
     */
    public static ArrayList<ActionItem> getActionGestureList() {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (int action : GESTURE_ACTIONS) {
            list.add(getActionMap().get(action));
        }
        return list;
    }
}

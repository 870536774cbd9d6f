package com.prinenix.assitivetouch.Model;

import android.graphics.drawable.Drawable;

/**
 * One cell of the panel. checked holds the toggle state; packageName is set for installed apps
 * (action 2000).
 */
public class ActionItem {
    private int action;
    private String name;
    private Drawable icon;
    private int checked;
    private String packageName;

    public ActionItem(int action, String name, Drawable icon, int checked, String packageName) {
        this.action = action;
        this.name = name;
        this.icon = icon;
        this.checked = checked;
        this.packageName = packageName;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int isChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * Items with the same action code are the same toggle, whichever list holds them.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ActionItem && ((ActionItem) o).action == action;
    }

    @Override
    public int hashCode() {
        return action;
    }
}

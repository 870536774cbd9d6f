/*
 * Holds one running app's display data and a check flag. The flag is the only field that can
 * change after construction.
 */
package com.prinenix.assitivetouch.Model;

import android.graphics.drawable.Drawable;

/**
 * One running app in the phone booster list. The size is in bytes.
 */
public class PhoneBoostItem {
    private String name;
    private Drawable icon;
    private long size;
    /**
     * Written by PhoneBoostAdapter whenever the row's check box is toggled.
     */
    private boolean check;
    private String packageName;

    public PhoneBoostItem(String name, Drawable icon, long size, boolean check, String packageName) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.check = check;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

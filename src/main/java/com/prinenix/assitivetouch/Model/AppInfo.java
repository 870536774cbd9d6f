package com.prinenix.assitivetouch.Model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.prinenix.assitivetouch.EasyTouchApplication;

/**
 * An installed app: label, package name and icon. Only the name and package name are parcelled;
 * the icon is looked up again from the package manager when it is missing.
 */
public class AppInfo implements Parcelable {

    private String name;
    private String packageName;
    private Drawable icon;

    public AppInfo(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    protected AppInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the icon given in the constructor, or the installed app's icon (null if the package
     * is not installed).
     */
    public Drawable getIcon() {
        if (icon == null) {
            try {
                icon = EasyTouchApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}

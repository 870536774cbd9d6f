package com.prinenix.assitivetouch.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One instance over the app's default SharedPreferences, so every screen, receiver and the service
 * read and write the same values.
 */
public class SharedPreferenceUtils {
    /**
     * Packages the phone booster lists unchecked.
     */
    public static final String WHITELIST = "whitelist";

    private static SharedPreferenceUtils instance;
    private Context appContext;
    private SharedPreferences preferences;

    private SharedPreferenceUtils(Context context) {
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * A new application (a restarted process) gets a new instance.
     */
    public static SharedPreferenceUtils getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharedPreferenceUtils(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}

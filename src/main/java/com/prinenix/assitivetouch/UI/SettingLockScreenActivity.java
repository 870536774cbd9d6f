/*
 * Shows the lock-screen settings layout and exposes IS_LOCK_SCREEN as a shared key string for
 * other classes.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.os.Bundle;

import com.prinenix.assitivetouch.R;

public class SettingLockScreenActivity extends Activity {
    public static String IS_LOCK_SCREEN = "is_lock_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock_screen);

    }
}

package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.prinenix.assitivetouch.util.AppUtils;
import com.prinenix.assitivetouch.util.SettingUtils;

/**
 * Black full-screen activity that shortens the screen-off timeout so the screen goes off by itself,
 * then puts the kept timeout back and closes when it leaves the foreground.
 */
public class ScreenOffActivity extends Activity {

    private int savedTimeout;
    private boolean timeoutChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);

        savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        if (AppUtils.checkIsCanWriteSetting(this)) {
            SettingUtils.setScreenTimeout(this, 1000);
            timeoutChanged = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeoutChanged) {
            SettingUtils.setScreenTimeout(this, savedTimeout);
            timeoutChanged = false;
        }
        finish();
    }
}

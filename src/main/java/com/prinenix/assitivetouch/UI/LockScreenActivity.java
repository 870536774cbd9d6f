/*
 * Adds the show-when-locked flag, then closes unless ScreenOnOffReceiver reports that power is
 * connected. While charging, it shows the battery percentage from the sticky battery broadcast and
 * a close button. If AppUtils reports that the app may write system settings, it also applies the
 * charging brightness and screen timeout through SettingUtils.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.service.ScreenOnOffReceiver;
import com.prinenix.assitivetouch.util.AppUtils;
import com.prinenix.assitivetouch.util.SettingUtils;

/**
 * Charging screen shown over the lock screen. It closes at once when the phone is not charging.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (!ScreenOnOffReceiver.isConnected(this)) {
            finish();
            // The return stops the rest of onCreate from running after finish.
            return;
        }
        setContentView(R.layout.activity_lock_screen);

        // A null receiver returns the sticky battery intent without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        TextView tvBattery = findViewById(R.id.tv_battery);
        // Example: level 45 with scale 100 gives 45 * 100 / 100 = 45, shown as "45%". Integer
        // division drops any fraction.
        tvBattery.setText(level * 100 / scale + "%");

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without permission to write settings, the brightness and screen timeout are left
        // unchanged.
        if (AppUtils.checkIsCanWriteSetting(this)) {
            SettingUtils.setBrightnessForCharge(this);
            SettingUtils.setScreenTimeoutForCharge(this);
        }
    }
}

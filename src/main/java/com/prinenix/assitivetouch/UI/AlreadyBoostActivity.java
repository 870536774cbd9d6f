package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.util.Utils;

/**
 * Shown instead of a new boost when one ran recently: the RAM share in use and a Done button.
 */
public class AlreadyBoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_boost);
        TextView tvRam = findViewById(R.id.already_boost_tv_ram);
        tvRam.setText(Utils.PercentMemoryRAM(this));
        findViewById(R.id.already_boost_bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

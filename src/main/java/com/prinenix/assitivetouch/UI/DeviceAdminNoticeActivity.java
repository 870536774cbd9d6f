/*
 * Full-screen notice that the user can leave only through the OK button, which closes it and
 * records acceptance as the "isAccept" preference.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;

public class DeviceAdminNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_admin_notice);
        View btOK = findViewById(R.id.btOK);
        btOK.setOnClickListener(new AcceptClickListener());
    }


    /**
     * Left empty so the back key cannot dismiss the notice without accepting.
     */
    @Override
    public void onBackPressed() {
    }

    class AcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();

            // finish only requests closing, so these lines still run and the flag is saved.
            SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getInstance(DeviceAdminNoticeActivity.this);
            preferenceUtils.setBoolean("isAccept", true);
        }
    }
}

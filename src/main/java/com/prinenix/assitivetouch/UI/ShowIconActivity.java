/*
 * Starts EasyTouchService with the start-foreground action if MainActivity_new reports that
 * overlay permission is granted. It finishes without showing any layout in either case.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prinenix.assitivetouch.service.EasyTouchService;

public class ShowIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent =new Intent(this,EasyTouchService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        // Without the permission it finishes before the service is started.
        if(!MainActivity_new.isSystemAlertPermissionGranted(this))
        {
            finish();
            return;
        }
        startService(intent);
        finish();
    }
}

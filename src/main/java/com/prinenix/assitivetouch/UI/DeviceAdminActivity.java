/*
 * Shows a lock-screen notice dialog and, if the user confirms, opens the system screen for
 * enabling EasyTouchDeviceAdminReceiver as a device administrator. Confirming goes through
 * startActivityForResult, and onActivityResult then starts EasyTouchService and closes the
 * activity. Cancelling starts the service and closes at once. Dismissing the dialog also closes
 * the activity, so the activity lives only as long as this prompt.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.dialog.LockScreenNoticeDialog;
import com.prinenix.assitivetouch.service.EasyTouchDeviceAdminReceiver;
import com.prinenix.assitivetouch.service.EasyTouchService;

public class DeviceAdminActivity extends Activity {

    /**
     * Request code that lets onActivityResult pick out the reply from the add-device-admin screen.
     */
    private static final int DEVICE_ADMIN_REQUEST = 1000;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        LockScreenNoticeDialog dialog = new LockScreenNoticeDialog (this, new AdminDialogListener ());
        dialog.setOnDismissListener (new FinishOnDismissListener ());
        dialog.show ();
    }

    class AdminDialogListener implements LockScreenNoticeDialog.OnDialogClickListener {

        @Override
        public void onConfirm () {
            Intent intent = new Intent (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra (DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                             new ComponentName (DeviceAdminActivity.this, EasyTouchDeviceAdminReceiver.class));
            intent.putExtra (DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                             getString (R.string.lock_notice_4));

            // This listener does not call finish; that is left to onActivityResult, so the
            // activity is still there to receive the result.
            startActivityForResult (intent, DEVICE_ADMIN_REQUEST);
        }

        @Override
        public void onCancel () {
            startService ();
            finish ();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // resultCode is not checked, so the service starts and the activity closes whether or not
        // admin rights were granted.
        if (requestCode == DEVICE_ADMIN_REQUEST) {
            startService ();
            finish ();
        }
    }

    class FinishOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss (DialogInterface dialogInterface) {
            finish ();
        }
    }

    public void startService () {
        Intent startIntent = new Intent (this, EasyTouchService.class);
        // The same action string is used by DisplaySettingActivity.startServiceIfNeed to start
        // EasyTouchService.
        startIntent.setAction ("com.truiton.foregroundservice.action.startforeground");
        startService (startIntent);

    }
}

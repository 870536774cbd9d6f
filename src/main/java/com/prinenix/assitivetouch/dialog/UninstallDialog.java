/*
 * Asks the user to confirm uninstalling in a two-button dialog that shows itself once built. OK
 * calls uninstallApp on the owning MainActivity_new and then closes the dialog; Cancel only closes
 * it.
 */
package com.prinenix.assitivetouch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;

public class UninstallDialog extends Dialog {


    private MainActivity_new mContext;

    public UninstallDialog(Activity context, int theme) {
        super(context, theme);
        // The Activity passed in must be a MainActivity_new, or this cast throws before the dialog
        // is shown.
        mContext = (MainActivity_new) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uninstall_dialog);
        TextView btCancel = findViewById(R.id.btCancel);
        TextView btOK = findViewById(R.id.btOK);

        btOK.setTypeface(MainActivity_new.type_Roboto_Medium);
        btCancel.setTypeface(MainActivity_new.type_Roboto_Medium);

        TextView txtTitle = findViewById(R.id.txt_uninstall_Title);
        txtTitle.setTypeface(MainActivity_new.type_Roboto_Regular);

        btCancel.setOnClickListener(new UninstallCancelClickListener());
        btOK.setOnClickListener(new UninstallConfirmClickListener());
        show();
    }

    class UninstallConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // uninstallApp is called before dismiss, while the dialog is still on screen.
            mContext.uninstallApp();
            dismiss();
        }
    }

    class UninstallCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}

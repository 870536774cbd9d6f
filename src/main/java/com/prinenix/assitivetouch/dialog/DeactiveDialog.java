/*
 * Asks the user to confirm deactivation in a two-button dialog that shows itself as soon as it is
 * built. OK calls deactiveApp on the owning MainActivity_new and then closes the dialog; Cancel
 * only closes it.
 */
package com.prinenix.assitivetouch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;

public class DeactiveDialog extends Dialog {

    private MainActivity_new mContext;

    public DeactiveDialog(Activity context, int themeId) {
        super(context, themeId);
        // The Activity passed in must be a MainActivity_new, otherwise this cast throws a
        // ClassCastException before anything is shown.
        mContext = (MainActivity_new) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deactive);

        TextView btCancel = findViewById(R.id.btCancel);
        TextView btOK = findViewById(R.id.btOK);

        btOK.setTypeface(MainActivity_new.type_Roboto_Medium);
        btCancel.setTypeface(MainActivity_new.type_Roboto_Medium);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(MainActivity_new.type_Roboto_Regular);

        btCancel.setOnClickListener(new DeactiveCancelClickListener());
        btOK.setOnClickListener(new DeactiveConfirmClickListener());
        show();
    }

    class DeactiveConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // deactiveApp runs before dismiss, so it is called while the dialog is still showing.
            mContext.deactiveApp();
            dismiss();
        }
    }

    class DeactiveCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}

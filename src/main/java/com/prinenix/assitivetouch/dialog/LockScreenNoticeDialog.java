/*
 * Builds, but does not show, a notice dialog about locking the screen, with a title, three
 * HTML-formatted text lines and OK/Cancel buttons. The caller supplies an OnDialogClickListener in
 * the constructor and calls show() itself. The buttons only forward to that listener and never
 * dismiss the dialog, so onConfirm and onCancel must close it if it should go away.
 */
package com.prinenix.assitivetouch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;

public class LockScreenNoticeDialog extends Dialog
{
    private Activity mContext;
    private OnDialogClickListener mOnDialogClickListener;

    public LockScreenNoticeDialog(Activity context, OnDialogClickListener listener)
    {
        // The theme is fixed to a Holo dialog without an action bar rather than chosen by the
        // caller.
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        mOnDialogClickListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock_notice);

        TextView btCancel = findViewById(R.id.btCancel);
        TextView btOK = findViewById(R.id.btOK);

        btOK.setTypeface(MainActivity_new.type_Roboto_Medium);
        btCancel.setTypeface(MainActivity_new.type_Roboto_Medium);

        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setTypeface(MainActivity_new.type_Roboto_Medium);

        TextView title1 = findViewById(R.id.title_1);
        title1.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView title2 = findViewById(R.id.title_2);
        title2.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView title3 = findViewById(R.id.title_3);
        title3.setTypeface(MainActivity_new.type_Roboto_Regular);

        // The text stored in the layout is read back as a plain string and parsed as HTML, so
        // markup in those resources is rendered as formatting instead of appearing literally.
        title1.setText(Html.fromHtml(title1.getText().toString()));
        title2.setText(Html.fromHtml(title2.getText().toString()));
        title3.setText(Html.fromHtml(title3.getText().toString()));

        btCancel.setOnClickListener(new LockScreenCancelClickListener());
        btOK.setOnClickListener(new LockScreenConfirmClickListener());
    }

    /**
     * Receives the two button presses; neither method is given the view or the dialog.
     */
    public interface OnDialogClickListener
    {
        void onCancel();

        void onConfirm();
    }

    class LockScreenConfirmClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            mOnDialogClickListener.onConfirm();
        }
    }

    class LockScreenCancelClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
            mOnDialogClickListener.onCancel();
        }
    }
}

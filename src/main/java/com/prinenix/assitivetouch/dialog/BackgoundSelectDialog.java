/*
 * Shows a grid of colors in a dialog so the user can pick a background color, with the current
 * choice passed to the adapter. The constructor displays the dialog itself, so a caller only
 * builds it and then registers a DialogSelectListener. A tap on a cell reports that cell's
 * position to the listener and closes the dialog. A tap outside the dialog closes it without any
 * callback.
 */
package com.prinenix.assitivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Adapters.ColorAdapter;
import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.DialogSelectListener;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;

public class BackgoundSelectDialog extends Dialog
{
    private EasyTouchApplication mApp;
    Context mContext;
    private DialogSelectListener dialogSelectListener;

    public BackgoundSelectDialog(Context context, int style, int selectedColor)
    {
        super(context, style);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        // The dialog is already on screen at this point, and the layout set next replaces the
        // first one, so every view lookup below resolves against color_activity_layout.
        show();
        // The application context must be an EasyTouchApplication or this cast throws; the color
        // list for the grid comes from it.
        mApp = (EasyTouchApplication) context.getApplicationContext();

        setContentView(R.layout.color_activity_layout);

        TextView title = findViewById(R.id.color_title);
        title.setTypeface(MainActivity_new.type_Roboto_Medium);

        GridView gridView = findViewById(R.id.theme_activity_gv_icon);
        ColorAdapter adapter = new ColorAdapter(mContext, 0, mApp.getColorList(), selectedColor);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new BackgroundItemClickListener());
    }

    /**
     * Reports whether the active network is connected or connecting. Any exception, including a
     * missing active network, yields false.
     */
    private boolean isOnline()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public void setDialogSelectListener(DialogSelectListener dialogSelectListener)
    {
        this.dialogSelectListener = dialogSelectListener;
    }

    class BackgroundItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The listener is called without a check, so setDialogSelectListener must have run
            // before the user taps; position is the index of the tapped grid cell.
            dialogSelectListener.onSelected(position);
            dismiss();
        }
    }

}

/*
 * Shows the icon themes held by the application in a grid dialog and reports the chosen one by
 * position. The constructor sets up a transparent, title-less, animated window, shows it, and then
 * fills the grid. A caller therefore only constructs the dialog and registers a
 * DialogSelectListener before the user taps. A tap hands the cell position to that listener and
 * closes the dialog, while tapping outside cancels it with no callback.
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

import com.prinenix.assitivetouch.Adapters.ThemeAdapter;
import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.DialogSelectListener;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;

public class IconSelectDialog extends Dialog
{


    private EasyTouchApplication mApp;
    private DialogSelectListener dialogSelectListener;

    public IconSelectDialog(Context context, int style)
    {
        super(context, style);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        show();
        // The application context must be an EasyTouchApplication for this cast to succeed;
        // getThemeList is read from it below.
        mApp = (EasyTouchApplication) context.getApplicationContext();

        setContentView(R.layout.theme_activity_layout);

        TextView title = findViewById(R.id.icon_title);
        title.setTypeface(MainActivity_new.type_Roboto_Medium);

        GridView gridView = findViewById(R.id.theme_activity_gv_icon);
        ThemeAdapter adapter = new ThemeAdapter(context, 0, mApp.getThemeList());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new IconItemClickListener());
    }

    /**
     * Asks the application's ConnectivityManager for the active network and counts a network that
     * is still connecting as online.
     */
    private boolean isOnline()
    {
        try
        {
            // Any failure, including a null NetworkInfo, yields false.
            ConnectivityManager cm = (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    class IconItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // There is no null check here, so setDialogSelectListener must be called first. The
            // value passed on is the tapped grid cell's position.
            dialogSelectListener.onSelected(position);
            dismiss();
        }
    }

}

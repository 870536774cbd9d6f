/*
 * Lets the user pick an action for a gesture slot from a grid built from
 * ACTION.getActionGestureList(). The viewID given at construction is passed to the callback
 * together with the tapped position, so one OnActionSelected can serve several slots. The dialog
 * shows itself in the constructor, and setOnActionSelected must be called before the user taps an
 * item.
 */
package com.prinenix.assitivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Adapters.ActionSelectAdapter;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.MainActivity_new;
import com.prinenix.assitivetouch.constant.ACTION;

public class SelectActionGestureDialog extends Dialog {

    private OnActionSelected mOnActionSelected;

    /**
     * viewID is final because the anonymous click handler captures it; it is not kept in a field.
     */
    public SelectActionGestureDialog(Context context, final int viewID) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_action_layout);

        TextView title = findViewById(R.id.select_action_tv_title);
        title.setTypeface(MainActivity_new.type_Roboto_Medium);

        GridView gridView = findViewById(R.id.select_action_gv_icon);
        // Debug log of how many gesture actions the grid will hold.
        Log.d("TEST", "Action list : " + ACTION.getActionGestureList().size());
        ActionSelectAdapter adapter = new ActionSelectAdapter(context, 0,
                ACTION.getActionGestureList());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action argument is the tapped grid position; mOnActionSelected is used
                // without a check.
                mOnActionSelected.onActionSelected(viewID,position);
                dismiss();
            }
        });
        show();
    }

    public void setOnActionSelected(OnActionSelected onActionSelected) {
        mOnActionSelected = onActionSelected;
    }

    public interface OnActionSelected {
        void onActionSelected(int viewID, int action);
    }
}

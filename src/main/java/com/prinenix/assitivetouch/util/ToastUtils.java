/*
 * Shows toasts through one cached Toast, so a new message replaces the text and duration of the
 * previous one instead of queueing another.
 */
package com.prinenix.assitivetouch.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created with the first caller's context and gravity, then reused for every later call.
     */
    private static Toast toast;

    public static void showToast(Context context, String text, int duration) {
        if(toast == null) {
            toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.BOTTOM,0,130);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }
}

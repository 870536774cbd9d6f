package com.prinenix.assitivetouch.Anim;

import android.app.Activity;

/**
 * Transitions played when a screen closes.
 */
public class ActivityAnim {

    public static void slideOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}

package com.prinenix.assitivetouch.Anim;

import android.app.Dialog;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listens to the boost item's rocket animation and dismisses the popup panel when it ends.
 */
public class RocketAnimationListener implements Animation.AnimationListener {

    private Dialog dialog;

    /** The animated item's icon and label (not needed here), and the panel to dismiss. */
    public void setView(ImageView imageView, TextView textView, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

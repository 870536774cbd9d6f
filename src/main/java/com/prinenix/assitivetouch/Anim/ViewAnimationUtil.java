package com.prinenix.assitivetouch.Anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Scale animations that swap the popup's panels, growing from or shrinking to cell `index` of the
 * 3 x 3 grid (the panel's centre when index is -1). They last 400 - displayAnim * 100 ms.
 */
public class ViewAnimationUtil {

    /** Shows the view, scaling it up from the cell. It ends VISIBLE. */
    public static void setViewScaleIn(View v, int displayAnim, int index) {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(createScale(0f, 1f, displayAnim, index));
    }

    /** Scales the view down into the cell. It ends GONE. */
    public static void setViewScaleOut(View v, int displayAnim, int index) {
        v.startAnimation(createScale(1f, 0f, displayAnim, index));
        v.setVisibility(View.GONE);
    }

    private static Animation createScale(float from, float to, int displayAnim, int index) {
        float pivotX = 0.5f;
        float pivotY = 0.5f;
        if (index != -1) {
            pivotX = (index % 3 * 2 + 1) / 6f;
            pivotY = (index / 3 * 2 + 1) / 6f;
        }
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(400 - displayAnim * 100);
        return anim;
    }
}

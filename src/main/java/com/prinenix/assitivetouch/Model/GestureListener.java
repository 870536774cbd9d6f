package com.prinenix.assitivetouch.Model;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import com.prinenix.assitivetouch.view.floatingview.FloatingView;

/**
 * Click listener of the floating icon that tells one tap from two. A tap waits for the double-tap
 * timeout: a second tap within it gives onViewDoubleClick only, otherwise onViewClick runs.
 */
public abstract class GestureListener implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FloatingView pendingView;
    private boolean waitingSecondTap;

    private final Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            waitingSecondTap = false;
            onViewClick(pendingView);
        }
    };

    @Override
    public void onClick(View v) {
        if (waitingSecondTap) {
            handler.removeCallbacks(singleTapRunnable);
            waitingSecondTap = false;
            onViewDoubleClick((FloatingView) v);
        } else {
            waitingSecondTap = true;
            pendingView = (FloatingView) v;
            handler.postDelayed(singleTapRunnable, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    public abstract void onViewClick(FloatingView view);

    public abstract void onViewDoubleClick(FloatingView view);
}

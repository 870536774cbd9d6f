package com.prinenix.assitivetouch.view.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Puts FloatingViews on the screen as overlay windows and takes them off again.
 */
public class FloatingViewManager {

    /**
     * Options for addViewToWindow.
     */
    public static class Options {
        /** Shape of the icon; 1.0f is a circle. */
        public float shape;
    }

    private final WindowManager windowManager;
    private final FloatingViewListener listener;
    private final ArrayList<FloatingView> floatingViews = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    /**
     * Adds the view as a non-focusable, translucent overlay window at the right screen edge,
     * half-way down. Throws what WindowManager.addView throws, and then the view is not kept.
     */
    public void addViewToWindow(FloatingView floatingView, Options options) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = metrics.widthPixels - floatingView.getIconSize();
        params.y = metrics.heightPixels / 2;
        floatingView.setWindowLayoutParams(params);
        windowManager.addView(floatingView, params);
        floatingViews.add(floatingView);
    }

    /**
     * Removes every view this manager added. WindowManager's IllegalArgumentException for a view
     * that is no longer attached passes to the caller.
     */
    public void removeAllViewToWindow() {
        for (FloatingView floatingView : floatingViews) {
            windowManager.removeView(floatingView);
        }
        floatingViews.clear();
        listener.onFinishFloatingView();
    }

    /**
     * Hides the icons while the popup panel is open.
     */
    public void openPopup() {
        for (FloatingView floatingView : floatingViews) {
            floatingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the icons again when the popup panel closes.
     */
    public void closePopup() {
        for (FloatingView floatingView : floatingViews) {
            floatingView.setVisibility(View.VISIBLE);
        }
    }
}

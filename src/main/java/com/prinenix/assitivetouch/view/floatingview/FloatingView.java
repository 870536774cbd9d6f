package com.prinenix.assitivetouch.view.floatingview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prinenix.assitivetouch.R;

/**
 * The floating icon. A tap without movement clicks, a press held for the long-press timeout calls
 * the OnLongPressListener and does not click, and a move past the touch slop drags the icon's
 * window, which settles at the nearer left or right screen edge on release.
 */
public class FloatingView extends FrameLayout {

    /**
     * Receives a press held for the long-press timeout without moving.
     */
    public interface OnLongPressListener {
        void onLongPress(FloatingView floatingView);
    }

    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private WindowManager.LayoutParams windowParams;
    private OnLongPressListener onLongPressListener;
    private Dialog popup;
    /** Width and height of the icon in pixels. */
    private int iconSize;

    private float downRawX;
    private float downRawY;
    private int downParamX;
    private int downParamY;
    private boolean isDragging;
    private boolean isLongPressed;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            if (onLongPressListener != null) {
                onLongPressListener.onLongPress(FloatingView.this);
            }
        }
    };

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.chathead_size);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.onLongPressListener = listener;
    }

    /**
     * Remembers the popup panel, so hidenIconToNotification can close it.
     */
    public void setPopup(Dialog popup) {
        this.popup = popup;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Sets the icon's size in dp and its opacity (0 to 1). An icon at the right edge stays
     * against it at the new size.
     */
    public void updateDisplay(int size, float alpha) {
        boolean atRightEdge = windowParams != null && windowParams.x > 0;
        iconSize = (int) (size * getResources().getDisplayMetrics().density);
        setAlpha(alpha);
        requestLayout();
        if (atRightEdge) {
            windowParams.x = getScreenWidth() - iconSize;
            updateWindow();
        }
    }

    /**
     * Closes the popup panel if it shows. The caller has already taken the icon off the screen.
     */
    public void hidenIconToNotification() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Icon size in pixels. */
    int getIconSize() {
        return iconSize;
    }

    /** The window parameters the manager added this view with; dragging moves them. */
    void setWindowLayoutParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (windowParams != null) {
                    downParamX = windowParams.x;
                    downParamY = windowParams.y;
                }
                isDragging = false;
                isLongPressed = false;
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!isDragging && !isLongPressed
                        && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    isDragging = true;
                    handler.removeCallbacks(longPressRunnable);
                }
                if (isDragging && windowParams != null) {
                    windowParams.x = downParamX + (int) dx;
                    windowParams.y = downParamY + (int) dy;
                    updateWindow();
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                if (isDragging) {
                    isDragging = false;
                    moveToNearestEdge();
                } else if (!isLongPressed) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                if (isDragging) {
                    isDragging = false;
                    moveToNearestEdge();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveToNearestEdge() {
        if (windowParams == null) {
            return;
        }
        int viewWidth = getWidth() > 0 ? getWidth() : iconSize;
        int screenWidth = getScreenWidth();
        if (windowParams.x + viewWidth / 2 < screenWidth / 2) {
            windowParams.x = 0;
        } else {
            windowParams.x = screenWidth - viewWidth;
        }
        updateWindow();
    }

    private void updateWindow() {
        windowManager.updateViewLayout(this, windowParams);
    }

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}

package com.prinenix.assitivetouch.view.floatingview;

/**
 * Told by FloatingViewManager when it has taken its views off the screen.
 */
public interface FloatingViewListener {

    /**
     * Called by removeAllViewToWindow once every view it added has been removed.
     */
    void onFinishFloatingView();
}

// Stand-in for the ad SDK (com.facebook.ads): no ad network, only what this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad. loadAd answers at once with onAdLoaded for an empty ad: every text is empty and
 * there is no call to action.
 */
public class NativeAd extends NativeAdBase {

    private NativeAdListener listener;
    private View adView;
    private MediaView mediaView;
    private AdIconView iconView;
    private List<View> clickableViews;
    private View.OnTouchListener onTouchListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Keeps the given views; no click or impression is tracked.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
        this.adView = view;
        this.mediaView = mediaView;
        this.iconView = adIconView;
        this.clickableViews = clickableViews;
    }

    /**
     * Forgets the views kept by registerViewForInteraction.
     */
    public void unregisterView() {
        adView = null;
        mediaView = null;
        iconView = null;
        clickableViews = null;
    }

    /**
     * Forgets the listeners and the views, so the ad no longer holds the screen that showed it.
     */
    public void destroy() {
        unregisterView();
        listener = null;
        onTouchListener = null;
    }

    /**
     * Keeps the listener; it is not attached to any view.
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getSponsoredTranslation() {
        return "";
    }
}

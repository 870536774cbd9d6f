// Stand-in for the ad SDK (com.facebook.ads): no ad network, only what this app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The AdChoices mark of a native ad. Empty here.
 */
public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}

// Stand-in for the ad SDK (com.facebook.ads): no ad network, only what this app calls.
package com.facebook.ads;

import android.view.View;

/**
 * Base of native ads; holds the tags that mark which view shows which asset.
 */
public abstract class NativeAdBase implements Ad {

    public enum NativeComponentTag {
        AD_ICON,
        AD_TITLE,
        AD_BODY,
        AD_SOCIAL_CONTEXT,
        AD_CALL_TO_ACTION;

        /**
         * Marks a view as showing the given asset. No ad network reads the mark here, so nothing
         * is done.
         */
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}

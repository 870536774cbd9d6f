// Stand-in for the ad SDK (com.facebook.ads): no ad network, only what this app calls.
package com.facebook.ads;

/**
 * An ad, as handed to NativeAdListener callbacks.
 */
public interface Ad {
}

// Stand-in for the ad SDK (com.facebook.ads): no ad network, only what this app calls.
package com.facebook.ads;

/**
 * The error type of NativeAdListener.onError. The stand-in never reports one.
 */
public class AdError {
}

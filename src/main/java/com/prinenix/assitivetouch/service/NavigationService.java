/*
 * Accessibility service that ignores every event and interruption and only publishes itself
 * through a static field once the system connects it.
 */
package com.prinenix.assitivetouch.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {
    /**
     * Null until onServiceConnected runs, then the connected instance.
     */
    public static NavigationService navigationService;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        navigationService = this;
    }
}

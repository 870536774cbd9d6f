/*
 * Checks, under Robolectric, which ad views the display-setting and booster screens place in their
 * containers. showDisplaySettings sets the shadowed ConnectivityManager's active network to a
 * connected Wi-Fi network or to none. It then builds DisplaySettingActivity through setup and
 * hands back its native ad container, so each test inspects only the views attached by the time
 * setup returns.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.prinenix.assitivetouch.UI.DisplaySettingActivity;
import com.prinenix.assitivetouch.UI.PhoneBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdStandInTest {

    private ViewGroup showDisplaySettings(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null as the active network makes the device look offline, and the offline test
        // expects that to leave the container with no children.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        return (ViewGroup) Robolectric.buildActivity(DisplaySettingActivity.class).setup().get()
                .findViewById(R.id.native_ad_container);
    }

    @Test
    public void onlineShowsAdCardWithAdChoicesAndHiddenCallToAction() {
        ViewGroup container = showDisplaySettings(true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        View card = container.getChildAt(0);
        assertTrue(card instanceof CardView);
        ViewGroup choices = (ViewGroup) card.findViewById(R.id.ad_choices_container);
        assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
        // The call-to-action view stays in the card's layout but is INVISIBLE, so it still takes
        // up its space while not being drawn.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.native_ad_call_to_action).getVisibility());
    }

    @Test
    public void offlineShowsNoAd() {
        assertEquals(0, showDisplaySettings(false).getChildCount());
    }

    @Test
    public void boosterAddsItsBanner() {
        // boosTime is a static field and outlives a single test, so it is set before the activity
        // is built to give every run the same starting value.
        PhoneBoostActivity.boosTime = 0;
        ViewGroup banner = (ViewGroup) Robolectric.buildActivity(PhoneBoostActivity.class).setup().get()
                .findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}

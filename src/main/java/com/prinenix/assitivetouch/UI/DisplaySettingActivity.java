/*
 * Settings screen for the floating display. It picks one of three animation speeds and sets size
 * and transparency with two seek bars. Each value is stored through EasyTouchApplication, and the
 * start action is then resent to EasyTouchService when
 * MainActivity_new.isSystemAlertPermissionGranted allows it. onCreate loads the stored values,
 * substituting defaults where a value is -1, and applies them through the same setters the
 * controls use. When a network is reported, a native ad is requested; its card stays hidden until
 * onAdLoaded fills it through inflateAd and shows the container.
 */
package com.prinenix.assitivetouch.UI;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.prinenix.assitivetouch.Anim.ActivityAnim;
import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.service.EasyTouchService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisplaySettingActivity extends FragmentActivity implements NativeAdListener{

    /**
     * Log tag for the ad touch and media events; it takes its text from PanelSettingActivity's
     * simple name, so these log lines appear under that name.
     */
    protected static final String TAG = PanelSettingActivity.class.getSimpleName();

    /**
     * Maps the stored animation values 1, 2 and 3 to their labels; setRadioButtonCheck looks up
     * index + 1 here.
     */
    private HashMap<Integer, String> mapAnimText = new HashMap<Integer, String>();

    private EasyTouchApplication mApp;
    private TextView tvAnim;
    private RadioButton rbAnim_05, rbAnim_10, rbAnim_20;
    private SeekBar sbDisplaySize;
    private SeekBar sbDisplayAlpha;
    /**
     * Null until loadNativeAds creates it, which happens only when both network checks pass;
     * onAdLoaded and onDestroy test for null.
     */
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private CardView adView;
    @Nullable
    private LinearLayout adChoicesContainer;
    /**
     * Set in onAdLoaded; nativeAdContainer is set in loadNativeAds and holds the inflated ad card.
     */
    AdChoicesView adChoicesView;
    LinearLayout nativeAdContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_setting);
        final TextView tvNewApp = findViewById(R.id.bt_new_app);
        final Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_shake);
        tvNewApp.startAnimation(zoom);

        mApp = (EasyTouchApplication) getApplicationContext();

        // Two checks guard the ad request: this application-level one, and isOnline inside
        // loadNativeAds.
        if(EasyTouchApplication.isNetworkAvailable()) {
            loadNativeAds();
        }

        mapAnimText.put(1, getString(R.string.str_anim_speed_smooth));
        mapAnimText.put(2, getString(R.string.str_anim_speed_normal));
        mapAnimText.put(3, getString(R.string.str_anim_speed_quick));

        RelativeLayout btBackContainer = findViewById(R.id.display_setting_layout_back_container);
        btBackContainer.setOnClickListener(onClickListener);
        findViewById(R.id.bt_new_app_container).setOnClickListener(onClickListener);
        LinearLayout btAnim_05 = findViewById(R.id.display_setting_anim_5x_container);
        btAnim_05.setOnClickListener(onClickListener);
        LinearLayout btAnim_10 = findViewById(R.id.display_setting_anim_10x_container);
        btAnim_10.setOnClickListener(onClickListener);
        LinearLayout btAnim_20 = findViewById(R.id.display_setting_anim_20x_container);
        btAnim_20.setOnClickListener(onClickListener);
        tvAnim = findViewById(R.id.display_setting_layout_tv_anim_second);

        sbDisplaySize = findViewById(R.id.display_setting_seekbar_size);
        sbDisplayAlpha = findViewById(R.id.display_setting_seekbar_alpha);

        sbDisplaySize.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbDisplayAlpha.setOnSeekBarChangeListener(onSeekBarChangeListener);

        rbAnim_05 = findViewById(R.id.display_setting_anim_5x);
        rbAnim_10 = findViewById(R.id.display_setting_anim_10x);
        rbAnim_20 = findViewById(R.id.display_setting_anim_20x);

        int anim = mApp.getDisplayAnim();
        int size = mApp.getDisplaySize();
        int alpha = mApp.getDisplayAlpha();

        // -1 means no stored speed, so index 1 is used (stored value 2, the normal label).
        // Otherwise the 1-based stored value becomes a 0-based index: stored 3 gives index 2 and
        // checks the third button. setRadioButtonCheck also writes the value back and may start
        // the service, so opening the screen saves the default.
        if(anim == -1) {
            setRadioButtonCheck(1);
        } else {
            setRadioButtonCheck(anim - 1);
        }

        // An unset size defaults to 50 and an unset alpha to 35. setProgress stores nothing here,
        // because the listener saves only in onStopTrackingTouch.
        if(size == -1) {
            sbDisplaySize.setProgress(50);
        } else {
            sbDisplaySize.setProgress(size);
        }

        if(alpha == -1) {
            sbDisplayAlpha.setProgress(35);
        } else {
            sbDisplayAlpha.setProgress(alpha);
        }

        setTextFont();
    }

    /**
     * Applies the Roboto Medium typeface to the title and Roboto Regular to the other labels,
     * taken from static fields on MainActivity_new.
     */
    public void setTextFont() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MainActivity_new.type_Roboto_Medium);

        TextView tvAnimTitle = findViewById(R.id.display_setting_layout_tv_anim_first);
        tvAnimTitle.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvAnimText = findViewById(R.id.display_setting_layout_tv_anim_second);
        tvAnimText.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvSlow = findViewById(R.id.display_setting_layout_rb_anim_1);
        tvSlow.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvModerate = findViewById(R.id.display_setting_layout_rb_anim_2);
        tvModerate.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvFast = findViewById(R.id.display_setting_layout_rb_anim_3);
        tvFast.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvSize = findViewById(R.id.display_setting_layout_tv_size);
        tvSize.setTypeface(MainActivity_new.type_Roboto_Regular);

        TextView tvAlpha = findViewById(R.id.display_setting_layout_tv_alpha);
        tvAlpha.setTypeface(MainActivity_new.type_Roboto_Regular);
    }

    /**
     * Shared by every clickable container; SettingClickListener routes clicks by view id.
     */
    View.OnClickListener onClickListener = new SettingClickListener();

    /**
     * One listener serves both seek bars and tells them apart by id.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new DisplaySeekBarListener();

    class DisplaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
        }

        /**
         * Values are saved only when the user releases the thumb, so one drag causes one write and
         * one service start rather than one per progress step. For example, dragging size from 50
         * to 70 stores 70 once, on release.
         */
        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            switch (sb.getId()) {
                case R.id.display_setting_seekbar_size :
                    mApp.setDisplaySize(sb.getProgress());
                    break;

                case R.id.display_setting_seekbar_alpha :
                    mApp.setDisplayAlpha(sb.getProgress());
                    break;

                // Any other seek bar id stores nothing but still reaches startServiceIfNeed.
                default :
                    break;
            }

            startServiceIfNeed();
        }
    };

    public void startServiceIfNeed() {
        // The start intent is sent only when this check returns true. Otherwise the setting is
        // stored, but no start is requested.
        if(MainActivity_new.isSystemAlertPermissionGranted(DisplaySettingActivity.this)){
            Intent startIntent = new Intent(DisplaySettingActivity.this, EasyTouchService.class);
            startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
            startService(startIntent);
        }
    }

    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // finish comes first, and the slide-out transition is applied after it.
                case R.id.display_setting_layout_back_container :
                    finish();
                    ActivityAnim.slideOut(DisplaySettingActivity.this);
                    break;

                case R.id.bt_new_app_container:
                    MainActivity_new.newAppsSub(DisplaySettingActivity.this);
                    break;

                // The three containers map to indices 0, 1 and 2, which are stored as speeds 1, 2
                // and 3.
                case R.id.display_setting_anim_5x_container :
                    setRadioButtonCheck(0);
                    break;

                case R.id.display_setting_anim_10x_container :
                    setRadioButtonCheck(1);
                    break;

                case R.id.display_setting_anim_20x_container :
                    setRadioButtonCheck(2);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // nativeAd is null when no ad was requested, so it is destroyed only if it exists.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // By default super.onBackPressed finishes the activity, and the same slide-out transition
        // as the back container is then applied.
        ActivityAnim.slideOut(DisplaySettingActivity.this);
    }

    /**
     * Callers pass 0, 1 or 2. The stored value is index + 1, the label comes from mapAnimText, and
     * exactly one radio button ends up checked. Each call also saves the value and resends the
     * start action.
     */
    private void setRadioButtonCheck(int index) {
        mApp.setDisplayAnim(index + 1);
        tvAnim.setText(mapAnimText.get(index + 1));

        if(index == 0) {
            rbAnim_05.setChecked(true);
            rbAnim_10.setChecked(false);
            rbAnim_20.setChecked(false);
        } else if(index == 1) {
            rbAnim_05.setChecked(false);
            rbAnim_10.setChecked(true);
            rbAnim_20.setChecked(false);
        } else if(index == 2) {
            rbAnim_05.setChecked(false);
            rbAnim_10.setChecked(false);
            rbAnim_20.setChecked(true);
        }

        startServiceIfNeed();
    }
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // No active network yields null and counts as offline; any exception from the lookup
            // also returns false.
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }

    }
    public void loadNativeAds() {

        nativeAdContainer = findViewById(R.id.native_ad_container);

        // The ad card is inflated and attached before the online check, so it is in the container
        // whether or not a request is made.
        adView = (CardView) getLayoutInflater().inflate(R.layout.native_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);
        if(isOnline()){
            // The container is hidden while the ad loads, and only onAdLoaded shows it again.
            // Because onError does nothing, a failed load leaves it hidden.
            nativeAdContainer.setVisibility(View.GONE);
            nativeAd = new NativeAd(DisplaySettingActivity.this, getString(R.string.fb_native));
            // This activity receives the load callbacks as the NativeAdListener.
            nativeAd.setAdListener(DisplaySettingActivity.this);
            nativeAd.loadAd();
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A callback for any ad other than the current nativeAd is ignored.
        if (nativeAd == null || nativeAd != ad) {
            // Only the current ad is shown
            return;
        }
        if (adView == null) {

            return;
        }

        // Unregister last ad
        nativeAd.unregisterView();

        // Add the AdChoices view into its container.
        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // The container becomes visible only here, after the AdChoices view is inserted at
        // position 0 and before inflateAd binds the content.
        nativeAdContainer.setVisibility(View.VISIBLE);
        // Create native UI using the ad metadata.
        inflateAd(nativeAd, adView, getApplicationContext());

        // Attach a touch listener for logging
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is logged, so each touch sequence logs once.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int viewId = view.getId();
                    switch (viewId) {
                        case R.id.native_ad_call_to_action:
                            Log.d(TAG, "Call to action button clicked");
                            break;

                        case R.id.native_ad_media:
                            Log.d(TAG, "Main image clicked");
                            break;

                        default:
                            Log.d(TAG, "Other ad component clicked");
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still receives it.
                return false;
            }
        });


    }

    /**
     * Left empty, so on failure nothing is shown and the container stays hidden as loadNativeAds
     * left it.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
    /**
     * Binds a loaded ad's text into the card's child views and registers the icon, media and
     * call-to-action views as clickable. It is static and reads everything from nativeAd and the
     * views found in adView.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) {

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        // The media listener only logs playback and fullscreen events under TAG.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i(TAG, "MediaViewEvent: Volume " + volume);
            }
            @Override
            public void onPause(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Paused");
            }
            @Override
            public void onPlay(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Play");
            }
            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenBackground");
            }
            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenForeground");
            }
            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: ExitFullscreen");
            }
            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: EnterFullscreen");
            }
            @Override
            public void onComplete(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Completed");
            }
        });

        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Tags each component view with its ad role for the ad SDK.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

    }
}

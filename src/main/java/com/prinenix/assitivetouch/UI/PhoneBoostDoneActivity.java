/*
 * Shows the result screen after a clean. A frame animation of a rocket plays while a delay
 * animation runs on the same view. When the delay animation ends, ShowResultOnAnimationEnd reveals
 * the done icon, the result text and the notice with ivDoneAnim. The freed size arrives as the
 * "size" string extra and is written into two result labels. Tapping the done text or the icon
 * container closes the screen.
 */
package com.prinenix.assitivetouch.UI;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.R;

public class PhoneBoostDoneActivity extends Activity implements View.OnClickListener {
    private Animation ivDoneAnim;
    private Animation ivGoneAnim;
    private ImageView rocketImage;
    private AnimationDrawable rocketAnimation;
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private FrameLayout cleanDoneIconContainer;
    private TextView btDone;
    private TextView tvNotice;
    private ImageView ivDone;
    private TextView tvResult;
    private TextView tvResult2;
    private ViewGroup ivDoneContainer;
    private ViewGroup fbAdsContainer;
    private boolean isFloatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost_done);
        String size = getIntent().getStringExtra("size");
        Animation anim_delay = AnimationUtils.loadAnimation(this, R.anim.delay_anim);
        rocketImage = findViewById(R.id.clean_up_rocket);
        rocketImage.setBackgroundResource(R.drawable.ic_anim_boost_done);
        rocketImage.startAnimation(anim_delay);
        // The cast requires ic_anim_boost_done to be an animation-list drawable, since it is set
        // as the view background just above.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();
        anim_delay.start();

        ivDoneContainer = findViewById(R.id.phone_boost_done_iv_done_container);
        fbAdsContainer = findViewById(R.id.native_ads_container_wrap);
        cleanDoneIconContainer = findViewById(R.id.clean_up_done_icon_container);
        btDone = findViewById(R.id.clean_up_tv_done);

        btDone.setOnClickListener(this);
        cleanDoneIconContainer.setOnClickListener(this);

        tvNotice = findViewById(R.id.clean_up_done_tv_notice);
        tvResult = findViewById(R.id.clean_up_done_tv_result);
        // Both labels get the same text built from the extra. The value is used as given, with "
        // MB RAM" appended.
        tvResult.setText("Freed " + size + " MB RAM");
        tvResult2 = findViewById(R.id.tv_result_2);
        tvResult2.setText("Freed " + size + " MB RAM");
        ivDone = findViewById(R.id.clean_done_iv_done);

        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);
        // This listener is what reveals the result views, so removing it leaves them hidden.
        anim_delay.setAnimationListener(new ShowResultOnAnimationEnd());
        ivDoneAnim.setAnimationListener(new NoOpAnimationListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:
            case R.id.setting_bt_up:
                finish();
                break;
        }
    }

    /**
     * Reveals the three result views at once. The same ivDoneAnim instance is started on each of
     * them, so they animate together.
     */
    class ShowResultOnAnimationEnd implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ivDone.setVisibility(View.VISIBLE);
            ivDone.startAnimation(ivDoneAnim);
            tvResult.setVisibility(View.VISIBLE);
            tvResult.startAnimation(ivDoneAnim);
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.startAnimation(ivDoneAnim);
        }
    }

    /**
     * Callbacks that do nothing, attached to ivDoneAnim.
     */
    class NoOpAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    }
}

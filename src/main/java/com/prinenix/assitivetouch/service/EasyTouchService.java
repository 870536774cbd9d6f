/*
 * Runs as a foreground service that keeps a floating icon on screen and, on a gesture, opens a
 * full-screen translucent dialog holding grids of quick actions. onCreate builds the icon, both
 * notifications and the overlay window parameters. onStartCommand then attaches the icon, loads
 * gesture bindings, action lists and display settings from the application object, and builds the
 * dialog through initPopup. Taps in the dialog resolve through actionListCurrent, the copy of
 * whichever grid setListViewDisplay last showed, and dispatch by action code to the Controller,
 * system settings, activities or an accessibility service. Hiding the icon swaps the foreground
 * notification for one that brings it back, and onDestroy saves the favorites list.
 */
package com.prinenix.assitivetouch.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinenix.assitivetouch.Adapters.ActionAdapter;
import com.prinenix.assitivetouch.Anim.RocketAnimationListener;
import com.prinenix.assitivetouch.Anim.ViewAnimationUtil;
import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.Model.AppInfo;
import com.prinenix.assitivetouch.Model.GestureListener;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.UI.AllAppActivity;
import com.prinenix.assitivetouch.UI.MainActivity_new;
import com.prinenix.assitivetouch.UI.PhoneBoostActivity;
import com.prinenix.assitivetouch.UI.ScreenShotActivity;
import com.prinenix.assitivetouch.UI.ShowIconActivity;
import com.prinenix.assitivetouch.constant.ACTION;
import com.prinenix.assitivetouch.controller.ClearRamController;
import com.prinenix.assitivetouch.controller.Controller;
import com.prinenix.assitivetouch.controller.LockScreenController;
import com.prinenix.assitivetouch.util.AppUtils;
import com.prinenix.assitivetouch.util.ToastUtils;
import com.prinenix.assitivetouch.view.floatingview.FloatingView;
import com.prinenix.assitivetouch.view.floatingview.FloatingViewListener;
import com.prinenix.assitivetouch.view.floatingview.FloatingViewManager;

import java.util.ArrayList;

public class EasyTouchService extends Service implements FloatingViewListener {
    public static final int CACHE_ERROR_CODE = 2002;
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    public static String INTENT_FLOATING = "floating";
    /**
     * These gesture codes apply until onStartCommand loads the user's bindings. Through doAction,
     * a single click (1026) opens the popup, a long press (1027) hides the icon into the
     * notification, and a double click (1019) opens recent apps.
     */
    private int gestureDoubleAction = 1019;
    private int gestureLongAction = 1027;
    private int gestureOneAction = 1026;
    /**
     * Holds a copy of the entries of the grid now on screen, so the click handlers can map a grid
     * position to its item whichever grid raised the event. The other three lists are replaced by
     * the application's lists in onStartCommand.
     */
    private ArrayList<ActionItem> actionListCurrent = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListFavor = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListMain = new ArrayList<>(9);
    private ArrayList<ActionItem> actionListSetting = new ArrayList<>(9);
    GridView gvMain;
    GridView gvSetting;
    GridView gvFavor;
    private Dialog popupTouch;
    GridView gvBackground;
    /**
     * The floating icon and its container are built once in onCreate and attached through
     * FloatingViewManager in onStartCommand.
     */
    private FloatingView mFloatingView;
    private FrameLayout mFloatingViewIconContainer;
    private ImageView mFloatingViewIcon;
    private FloatingViewManager mFloatingViewManager;
    private FrameLayout ads_box_container;
    private FrameLayout background_dismiss;
    View vBrightness;
    EasyTouchApplication mApp;
    LayoutAnimationController animControllerRight;
    LayoutAnimationController animControllerLeft;
    int iconWidth;
    int iconHeight;
    int displayTheme;
    int displaySize;
    int displayAnim;
    float displayAlpha;
    int displayColor;
    LayoutAnimationController animControllerFadeIn;
    LayoutAnimationController animControllerFadeOut;
    private Controller mController;
    private boolean isMoving = false;
    private ActionAdapter adapterMain;
    private ActionAdapter adapterSetting;
    private ActionAdapter adapterFavor;
    private SeekBar sbBrightness;
    private SeekBar sbScreenTimeout;
    private SeekBar sbSoundRingtone, sbSoundMedia, sbSoundAlarm, sbSoundCall;
    private CheckBox cbAutoBright;
    private TextView tvScreenTimeout;
    private int mOldBrightness;
    private boolean mAutomaticBrightAvailable;
    private int mOldBrightAutomatic;
    private int mOldScreenTimeout;
    /**
     * mCurrentType holds the type code of the view now shown in the popup. mLastType keeps the
     * value mCurrentType had before the latest setListViewDisplay call, and the back buttons pass
     * it to return to the grid that opened a panel.
     */
    private int mCurrentType = 1;
    private int mLastType = 1;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private ViewGroup mPopupLayout;
    /**
     * Layout for the hidden overlay container attached in initView; it is built in onCreate only
     * when overlay permission is granted.
     */
    private WindowManager.LayoutParams paramsPopup;
    private ViewGroup mParentView = null;
    private View vSoundDetails;
    /**
     * Grid positions of the items that opened the settings grid, brightness panel, sound panel and
     * favorites grid. They are passed to the scale animations when that view is entered or left.
     */
    private int indexSetting;
    private int indexBrightness;
    private int indexSound;
    private int indexFavor;
    private WindowManager windowManager;
    private DisplayMetrics mMetrics;
    /**
     * Two prebuilt foreground notifications share id 101. One is used while the icon is visible,
     * the other after the icon has been hidden and offers to bring it back.
     */
    private Notification notificationShow;
    private Notification notificationHide;
    private FloatingViewManager.Options options;
    private int screenWidth;
    private int screenHeight;

    RocketAnimationListener rocketAnimationListener;
    Animation action_animation;

    /**
     * These listeners are created once and reattached to the fresh views each time initPopup runs.
     */
    private View.OnClickListener onClickListenerPopupTouch = new PopupOutsideClickListener();
    private AdapterView.OnItemClickListener onItemClickListener = new PopupItemClickListener();
    AdapterView.OnItemLongClickListener onItemLongClickListener = new PopupItemLongClickListener();
    /**
     * Shared by every slider in the popup. Brightness is written on each progress change, and the
     * timeout label follows the thumb while it is dragged. The timeout and the four volume levels
     * are written only when the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sbtimeout:
                    // Passing true persists the selected timeout; onProgressChanged passes false
                    // so that only the label changes.
                    setScreenTimeout(seekBar.getProgress(), true);
                    break;
                case R.id.main_popup_sound_sb_ring:
                    // Each volume slider's maximum was set in initSound from its stream, so the
                    // progress is used directly as the volume index.
                    mController.getSoundModeController().setSound(AudioManager.STREAM_RING,
                            seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_media:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_MUSIC,
                            seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_alarm:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_ALARM,
                            seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_call:
                    mController.getSoundModeController().setSound(AudioManager.STREAM_VOICE_CALL,
                            seekBar.getProgress());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()) {
                // This also fires for programmatic setProgress, so refreshBrightness loading the
                // current level writes that same value back here.
                case R.id.main_popup_bright_control_sblevel:
                    setBrightness(progress);
                    break;
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(seekBar.getProgress(), false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The screen on/off service is started on every start command; starting a service that is
        // already running only delivers another start command to it.
        startService(new Intent(this, ScreenOnOffService.class));
        // Attaches the overlay container. When onCreate has already attached it, the repeated
        // addView throws, and the exception is only logged inside initView.
        initView();
        Log.i("TEST", "Received Start Foreground Intent ");


        // Without overlay permission nothing is attached, and the else branch stops the service
        // right away.
        if (MainActivity_new.isSystemAlertPermissionGranted(this)) {
            try {
                mFloatingViewManager.addViewToWindow(mFloatingView, options);
                mFloatingView.setScale(1.0f);
            } catch (Exception e) {
                e.printStackTrace();
                mFloatingViewManager.removeAllViewToWindow();
                mFloatingViewManager.addViewToWindow(mFloatingView, options);
                mFloatingView.setScale(1.0f);
            }
            // mApp is assigned only on this path, which is why onDestroy checks it for null before
            // saving.
            mApp = (EasyTouchApplication) getApplicationContext();
            mApp.loadDataList();
            gestureOneAction = mApp.getGestureAction("one_click");
            gestureDoubleAction = mApp.getGestureAction("double_click");
            gestureLongAction = mApp.getGestureAction("long_press");
            // From here on, the list fields refer to the lists the application returns;
            // refreshAction and the click handlers read these.
            actionListMain = mApp.getActionListMain();
            actionListFavor = mApp.getActionListFavor();
            actionListSetting = mApp.getActionListSetting();

            // The stored theme is an index into the application's theme list, whose entries are
            // drawable resource ids.
            mFloatingViewIcon.setImageResource(mApp.getThemeList().get(mApp.getDisplayTheme()));

            displayAnim = mApp.getDisplayAnim();
            // The stored settings are offsets. Size adds 50, so a stored 20 gives 70. Alpha adds
            // 10 and scales by 0.9 / 100, so a stored 90 gives (90 + 10) * 0.9 / 100 = 0.9 and a
            // stored 0 gives 0.09.
            displaySize = mApp.getDisplaySize() + 50;
            displayAlpha = (mApp.getDisplayAlpha() + 10) * 0.9f / 100;
            displayColor = mApp.getDisplayBackground();

            mFloatingView.updateDisplay(displaySize, displayAlpha);
            // initPopup runs after the lists and displayColor are loaded, so its adapters wrap the
            // current lists and its background color uses the current setting.
            initPopup();
            // An intent carrying add_app_key puts that app into favorites slot pos (default 0),
            // replacing the entry that was there. The popup then opens on the favorites grid and
            // the list is saved.
            if (intent != null) {
                AppInfo app = intent.getParcelableExtra("add_app_key");
                int pos = intent.getIntExtra("pos", 0);
                if (app != null) {
                    Drawable icon = null;
                    try {
                        icon = this.getPackageManager().getApplicationIcon(app.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the icon lookup fails, the slot is left unchanged, but the popup still
                    // opens on favorites and the list is saved.
                    if (icon != null) {
                        actionListFavor.remove(pos);
                        // 2000 is the action code the item click listener treats as launching the
                        // stored package name.
                        actionListFavor.add(pos, new ActionItem(2000, app.getName(), icon, 1, app.getPackageName()));
                    }
                    // showPopup first shows the main grid. The call to setListViewDisplay with
                    // type 3 and lastIsMain true then swaps visibility to favorites without
                    // animation.
                    showPopup();
                    setListViewDisplay(3, true, -1);
                    mApp.saveList("list_favor", actionListFavor);
                }
            }
            // The hide action reuses id 101, so its notification replaces this one instead of
            // adding a second.
            startForeground(101, notificationShow);
            // A start whose action matches this string leaves the foreground and stops the
            // service, after the setup above has already run.
            if (intent != null && "com.truiton.foregroundservice.action.stopforeground".equals(intent.getAction())) {
                Log.i("TEST", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        else {
            stopForeground(true);
            stopSelf();
        }

        // START_STICKY: khởi động lại khi bị dừng,intent = null
        // START_NOT_STICKY: KHông khởi động lại
        return START_STICKY;
    }

    @Override
    public void onFinishFloatingView() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Controller is created first because initSound, refreshAction and the click handlers
        // all call through it.
        mController = new Controller(this);
        // Both notifications are built once here and reused by every startForeground call.
        initNotification();
        mFloatingViewIconContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.floatingview_layout, null, false);
        mFloatingViewIcon = mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);

        // The inflated icon layout is wrapped in a FloatingView. Its click, double-click and
        // long-press callbacks all end in doAction with the gesture code current at that moment.
        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mFloatingViewIconContainer);
        mFloatingView.setOnClickListener(new FloatingGestureListener());
        mFloatingView.setOnLongPressListener(new FloatingLongPressListener());
        mFloatingViewManager = new FloatingViewManager(this, this);


        options = new FloatingViewManager.Options();
        options.shape = 1.0f;

        for (ActionItem actionItem : actionListMain) {
            if (actionItem == null) {
                Log.d("TEST", "Get action NULL");
            } else {
                Log.d("TEST", "Get action " + actionItem.getName());
            }
        }

        // One rocket animation and its listener are shared. The clear-RAM item click hands the
        // listener the views to act on just before starting the animation.
        action_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_anim);
        rocketAnimationListener = new RocketAnimationListener();
        action_animation.setAnimationListener(rocketAnimationListener);

        // windowManager, mMetrics, the popup layout and paramsPopup are created only when overlay
        // permission was granted at creation; initView and destroyView rely on that.
        if (MainActivity_new.isSystemAlertPermissionGranted(this)) {
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            mMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(mMetrics);



            mPopupLayout = (FrameLayout) ((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.main_popup, null);
            mParentView = new FrameLayout(this);

            // Below Android O the container uses TYPE_PHONE; from O on, TYPE_APPLICATION_OVERLAY
            // is the type apps may use for such windows. The flags keep the container from taking
            // focus or blocking touches to other windows, let it extend past the screen edges, and
            // report touches outside it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                paramsPopup = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                paramsPopup.gravity = Gravity.TOP | Gravity.START;
                paramsPopup.x = 0;
                paramsPopup.y = 0;
            } else {
                paramsPopup = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                paramsPopup.gravity = Gravity.TOP | Gravity.START;
                paramsPopup.x = 0;
                paramsPopup.y = 0;
            }
            // The inflated popup layout sits hidden inside the container, so the attached window
            // shows nothing until that visibility changes.
            mParentView.addView(mPopupLayout);
            mPopupLayout.setVisibility(View.GONE);
            initView();


        }
    }

    /**
     * Attaches mParentView with paramsPopup. Any failure is printed and ignored, such as a null
     * windowManager when permission was missing in onCreate, or a second add of the same view.
     */
    private void initView() {
        try {
            windowManager.addView(mParentView, paramsPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNotification() {
        notificationShow = getNotification(true);
        notificationHide = getNotification(false);
    }


    /**
     * Opens the action dialog on the main grid after refreshing the toggle states. Without the
     * system-settings write permission it opens that permission screen instead, because the
     * brightness, timeout and mode controls write Settings.System. It does nothing if initPopup
     * has not run or the dialog is already showing.
     */
    public void showPopup() {
        if (!AppUtils.checkIsCanWriteSetting(this)) {
            AppUtils.openAndroidPermissionsMenu(EasyTouchService.this);
        } else {
            if (popupTouch != null) {
                if (!popupTouch.isShowing()) {

                    refreshAction();
                    setListViewDisplay(1, true, -1);
                    popupTouch.show();
                    // Tells the floating view manager that the popup is open; PopupDismissListener
                    // makes the matching closePopup call.
                    mFloatingViewManager.openPopup();

                }
            }
        }
    }

    /**
     * Creates the dialog once; on later calls it only dismisses the existing dialog. In both cases
     * it then rebinds the grids, adapters, panels and listeners to the current lists. It must run
     * before showPopup, doAction or any adapter refresh, because those use popupTouch and the
     * adapters.
     */
    public void initPopup() {
        if (popupTouch == null) {
            popupTouch = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            popupTouch.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            popupTouch.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            popupTouch.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupTouch.setContentView(R.layout.main_popup);
            // A dialog built from a service context has no activity window. TYPE_SYSTEM_ERROR
            // before O and TYPE_APPLICATION_OVERLAY from O on let it appear above other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                popupTouch.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                popupTouch.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Clearing the dim flag keeps the apps behind the popup undimmed.
            popupTouch.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            popupTouch.setCanceledOnTouchOutside(true);
            popupTouch.setOnDismissListener(new PopupDismissListener());
            popupTouch.setOnShowListener(new PopupShowListener());
        } else {
            popupTouch.dismiss();
        }

        mFloatingView.setPopup(popupTouch);
        gvBackground = popupTouch.findViewById(R.id.main_popup_gv_background);
        gvMain = popupTouch.findViewById(R.id.main_popup_gv_main);
        gvSetting = popupTouch.findViewById(R.id.main_popup_gv_setting);
        gvFavor = popupTouch.findViewById(R.id.main_popup_gv_favor);
        adapterMain = new ActionAdapter(this, 0, actionListMain);
        gvMain.setAdapter(adapterMain);
        adapterSetting = new ActionAdapter(this, 0, actionListSetting);
        gvSetting.setAdapter(adapterSetting);
        // The favorites grid gets an empty list with capacity 9 when the application returned
        // null.
        if (actionListFavor == null) {
            actionListFavor = new ArrayList<>(9);
        }
        adapterFavor = new ActionAdapter(this, 0, actionListFavor);
        gvFavor.setAdapter(adapterFavor);
        vBrightness = popupTouch.findViewById(R.id.main_popup_bright_control);
        initBrightness();
        vBrightness.findViewById(R.id.main_popup_bright_control_back).setOnClickListener(new BrightnessBackClickListener());
        vSoundDetails = popupTouch.findViewById(R.id.main_popup_sound_control);
        initSound();
        // Wires the sound panel's back button. Right after, the grid background takes displayColor
        // minus 0x0B000000, which lowers only the alpha byte when that byte is at least 0x0B; for
        // example, 0xFF336699 becomes 0xF4336699.
        vSoundDetails.findViewById(R.id.main_popup_sound_control_back).setOnClickListener(new SoundBackClickListener());

        ((GradientDrawable) gvBackground.getBackground())
                .setColor(displayColor - 0x0B000000);

        // All three grids share one click listener and one long-click listener; both look items up
        // in actionListCurrent rather than in the grid's own list.
        gvMain.setOnItemClickListener(onItemClickListener);
        gvSetting.setOnItemClickListener(onItemClickListener);
        gvFavor.setOnItemClickListener(onItemClickListener);
        gvMain.setOnItemLongClickListener(onItemLongClickListener);
        gvSetting.setOnItemLongClickListener(onItemLongClickListener);
        gvFavor.setOnItemLongClickListener(onItemLongClickListener);
        ads_box_container = popupTouch.findViewById(R.id.main_popup_ads_box_container);
        background_dismiss = popupTouch.findViewById(R.id.main_popup_background_dismiss);
        // Taps on the ads container or on the background dismiss view close the dialog.
        ads_box_container.setOnClickListener(onClickListenerPopupTouch);
        background_dismiss.setOnClickListener(onClickListenerPopupTouch);


    }

    @Override
    public void onDestroy() {
        // Favorites are saved before teardown so that slot edits since the last save survive. mApp
        // is null if onStartCommand never passed the permission check.
        if (mApp != null) {
            mApp.saveList("list_favor", actionListFavor);
        }
        super.onDestroy();
        // destroyView still uses mFloatingViewManager, so the manager is nulled only afterwards;
        // the null then makes PopupDismissListener skip closePopup.
        destroyView();
        mFloatingViewManager = null;

        try {
            // Unregistering a receiver that was never registered with this context throws, so the
            // exception is swallowed.
            unregisterReceiver(ScreenOnOffReceiver.getInstance());
        } catch (Exception ignored) {

        }
    }


    /**
     * Removes the floating views and the overlay container, releases the flashlight, then
     * refreshes the flashlight item. The long-press hide action also calls it, which leaves the
     * service running with only its notification. Each step catches its own failure, so a view
     * that is not attached does not stop the rest.
     */
    private void destroyView() {
        if (mFloatingViewManager != null) {
            try {
                mFloatingViewManager.removeAllViewToWindow();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (mParentView != null) {
            // windowManager is set only when permission was granted in onCreate, so the permission
            // check gates its use here.
            if (MainActivity_new.isSystemAlertPermissionGranted(this)) {
                try {
                    windowManager.removeView(mParentView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            mController.getFlashlightController().release();
            mController.refreshFlashlight(ACTION.FLASHLIGHT, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // INIT ANIMATION
    public void initAnimController() {
        // Builds four layout animations lasting 400 - displayAnim * 100 ms, so displayAnim 0 gives
        // 400 ms and 3 gives 100 ms. The right and left animations slide in from one own width
        // away while fading up from half opacity. Fade-in waits one duration before rising from 0,
        // and fade-out drops to 0. Must run after displayAnim is set.
        AnimationSet setanimation_r = new AnimationSet(true);
        Animation alpha_anim_r = new AlphaAnimation(0.5f, 1.0f);
        alpha_anim_r.setDuration(400 - displayAnim * 100);
        setanimation_r.addAnimation(alpha_anim_r);
        Animation translate_anim_r = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translate_anim_r.setInterpolator(new LinearInterpolator());
        translate_anim_r.setDuration(400 - displayAnim * 100);
        setanimation_r.addAnimation(translate_anim_r);
        // A delay of 0 makes every child of the grid start its animation at the same time.
        animControllerRight = new LayoutAnimationController(setanimation_r, 0);
        AnimationSet setanimation_l = new AnimationSet(true);
        Animation alpha_anim_l = new AlphaAnimation(0.5f, 1.0f);
        alpha_anim_l.setDuration(400 - displayAnim * 100);
        setanimation_l.addAnimation(alpha_anim_l);
        Animation translate_anim_l = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translate_anim_l.setDuration(400 - displayAnim * 100);
        translate_anim_l.setInterpolator(new LinearInterpolator());
        setanimation_l.addAnimation(translate_anim_l);
        animControllerLeft = new LayoutAnimationController(setanimation_l, 0);

        AnimationSet setanimation_fi = new AnimationSet(true);
        Animation alpha_anim_fi = new AlphaAnimation(0.0f, 1.0f);
        alpha_anim_fi.setDuration(400 - displayAnim * 100);
        // The start offset equals the duration, so the fade-in begins only after a fade-out of the
        // same length would have ended.
        alpha_anim_fi.setStartOffset(400 - displayAnim * 100);
        setanimation_fi.addAnimation(alpha_anim_fi);
        animControllerFadeIn = new LayoutAnimationController(setanimation_fi, 0);

        AnimationSet setanimation_fo = new AnimationSet(true);
        Animation alpha_anim_fo = new AlphaAnimation(1.0f, 0.0f);
        alpha_anim_fo.setDuration(400 - displayAnim * 100);
        setanimation_fo.addAnimation(alpha_anim_fo);
        animControllerFadeOut = new LayoutAnimationController(setanimation_fo, 0);
    }


    /**
     * Both setters need initAnimController to have built the controllers first; otherwise a null
     * controller is set.
     */
    public void setAninationGridViewRight(ViewGroup view) {
        view.setLayoutAnimation(animControllerRight);
    }

    public void setAninationGridViewLeft(ViewGroup view) {
        view.setLayoutAnimation(animControllerLeft);
    }


    /**
     * Syncs the toggle items with live device state before the popup opens. It reads fixed
     * positions: index 8 of the main list and indices 0, 1, 2, 3, 5 and 6 of the settings list.
     * Those lists must therefore hold at least 9 and 7 entries and keep the toggles at those
     * slots. It ends by loading brightness and timeout into their sliders.
     */
    public void refreshAction() {
        mController.refreshSoundMode(actionListMain.get(8));
        mController.refreshWifi(actionListSetting.get(0) , true);
        mController.refreshBluetooth(actionListSetting.get(1) , true);
        mController.refreshRotate(actionListSetting.get(2) , true);
        mController.refreshLocation(actionListSetting.get(3), true);
        mController.refreshFlashlight(actionListSetting.get(5), true);
        mController.refreshAirplane(actionListSetting.get(6), true);
        refreshBrightness();
    }


    // TYPE = 1 mainlist, 2 = settinglist, 3 = favolist, 4 = brightness, 5 = sound
    public void setListViewDisplay(int type, boolean lastIsMain, int index) {
        // Saving the old type before the switch lets the brightness and sound cases pick their
        // exit animation from it. It also lets the back buttons, which pass mLastType, return to
        // the grid that opened the panel.
        mLastType = mCurrentType;
        switch (type) {
            case 1:
                // With lastIsMain true, the view is switched by visibility alone and without
                // animation, as when the popup is first shown. Otherwise the previous view scales
                // out and this one scales in, keyed to the stored position of the item that opened
                // the panel being entered or left.
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListMain);
                if (lastIsMain) {
                    gvMain.setVisibility(View.VISIBLE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);

                } else {
                    if (mCurrentType == 3) {
                        ViewAnimationUtil.setViewScaleOut(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == 2) {
                        ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexSetting);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == 4) {
                        ViewAnimationUtil.setViewScaleOut(vBrightness, displayAnim, indexBrightness);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexBrightness);
                    } else if (mCurrentType == 5) {
                        ViewAnimationUtil.setViewScaleOut(vSoundDetails, displayAnim, indexSound);
                        ViewAnimationUtil.setViewScaleIn(gvMain, displayAnim, indexSound);
                    }
                }


                mCurrentType = type;
                break;
            // Example: tapping the settings entry at main-grid position 4 sets indexSetting to 4
            // and calls this with type 2 and lastIsMain false. mLastType becomes 1, the list copy
            // switches to settings, gvSetting scales in and gvMain scales out using 4, and
            // mCurrentType becomes 2.
            case 2:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListSetting);
                if (lastIsMain) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.VISIBLE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);

                } else {
                    if (mCurrentType == 1) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexSetting);
                        ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == 4) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexBrightness);
                        ViewAnimationUtil.setViewScaleOut(vBrightness, displayAnim, indexBrightness);
                    } else if (mCurrentType == 5) {
                        ViewAnimationUtil.setViewScaleIn(gvSetting, displayAnim, indexSound);
                        ViewAnimationUtil.setViewScaleOut(vSoundDetails, displayAnim, indexSound);
                    }
                }

                mCurrentType = type;
                break;
            case 3:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListFavor);
                if (lastIsMain) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.VISIBLE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    if (mCurrentType == 1) {
                        ViewAnimationUtil.setViewScaleIn(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == 2) {
                        ViewAnimationUtil.setViewScaleIn(gvFavor, displayAnim, indexFavor);
                        ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexFavor);
                    }
                }

                mCurrentType = type;
                break;
            // The brightness and sound panels leave actionListCurrent as it was, since they hold
            // sliders rather than grid items. They animate in only from the main or settings grid;
            // with lastIsMain true only the type changes.
            case 4:
                if (!lastIsMain) {
                    switch (mLastType) {
                        case 1:
                            ViewAnimationUtil.setViewScaleIn(vBrightness, displayAnim, indexBrightness);
                            ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexBrightness);
                            break;
                        case 2:
                            ViewAnimationUtil.setViewScaleIn(vBrightness, displayAnim, indexBrightness);
                            ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexBrightness);
                            break;
                    }
                }
                mCurrentType = type;
                break;
            case 5:
                // Slider positions are reloaded from the current stream volumes every time the
                // sound panel is entered.
                refreshSound();
                if (!lastIsMain) {
                    switch (mLastType) {
                        case 1:
                            ViewAnimationUtil.setViewScaleIn(vSoundDetails, displayAnim, indexSound);
                            ViewAnimationUtil.setViewScaleOut(gvMain, displayAnim, indexSound);
                            break;
                        case 2:
                            ViewAnimationUtil.setViewScaleIn(vSoundDetails, displayAnim, indexSound);
                            ViewAnimationUtil.setViewScaleOut(gvSetting, displayAnim, indexSound);
                            break;
                    }
                }
                mCurrentType = type;
                break;
            default:
                break;
        }
    }

    /**
     * Restarts a 2000 ms delay before hideRunnable runs. Clearing pending posts first means that
     * repeated calls postpone it rather than queue several runs.
     */
    public void hide() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2000);
    }

    /**
     * Copies the checked state of actionItem onto every entry of the settings and main lists that
     * equals it, skipping null slots, then redraws both grids; favorites are not touched. Either
     * adapter may still be null before initPopup, hence the checks.
     */
    public void refreshAll(ActionItem actionItem) {
        for (int i = 0; i < actionListSetting.size(); i++) {
            ActionItem item = actionListSetting.get(i);
            if (item != null) {
                if (item.equals(actionItem)) {
                    item.setChecked(actionItem.isChecked());
                }
            }
        }
        for (int i = 0; i < actionListMain.size(); i++) {
            ActionItem item = actionListMain.get(i);
            if (item != null) {
                if (item.equals(actionItem)) {
                    item.setChecked(actionItem.isChecked());
                }
            }
        }
        if (adapterMain != null) {
            adapterMain.notifyDataSetChanged();
        }
        if (adapterSetting != null) {
            adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * Unlike refreshAll, this does not check for null, so it needs initPopup to have run.
     */
    public void adapterDataSetChanged() {
        adapterMain.notifyDataSetChanged();
        adapterSetting.notifyDataSetChanged();
    }


    /**
     * Binds the brightness panel's controls. The level slider spans 0..255, the range that
     * Settings.System.SCREEN_BRIGHTNESS uses, so its progress is written directly. Ticking the
     * auto box switches the system brightness mode and enables or disables the slider through
     * setBrightMode.
     */
    public void initBrightness() {
        sbBrightness = vBrightness.findViewById(R.id.main_popup_bright_control_sblevel);
        sbScreenTimeout = vBrightness
                .findViewById(R.id.main_popup_bright_control_sbtimeout);
        cbAutoBright = vBrightness
                .findViewById(R.id.main_popup_bright_control_cbauto);
        int maxBright = 255;
        int minBright = 0;
        sbBrightness.setMax((maxBright - minBright));
        tvScreenTimeout = vBrightness
                .findViewById(R.id.main_popup_bright_control_tv_timeout);
        mAutomaticBrightAvailable = true;
        sbBrightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbScreenTimeout.setOnSeekBarChangeListener(onSeekBarChangeListener);
        if (mAutomaticBrightAvailable) {
            cbAutoBright
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton,
                                                     boolean isChecked) {
                            if (isChecked) {
                                setBrightMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            } else {
                                setBrightMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            }
                        }

                    });
        }

    }

    /**
     * Each volume slider's maximum comes from its own stream, so slider positions and volume
     * indexes match one to one. All four sliders share the listener that applies their value on
     * release.
     */
    public void initSound() {
        sbSoundRingtone = vSoundDetails.findViewById(R.id.main_popup_sound_sb_ring);
        sbSoundMedia = vSoundDetails.findViewById(R.id.main_popup_sound_sb_media);
        sbSoundAlarm = vSoundDetails.findViewById(R.id.main_popup_sound_sb_alarm);
        sbSoundCall = vSoundDetails.findViewById(R.id.main_popup_sound_sb_call);
        sbSoundRingtone.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_RING));
        sbSoundMedia.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_ALARM));
        sbSoundCall.setMax(mController.getSoundModeController().getMaxSound(AudioManager.STREAM_VOICE_CALL));
        sbSoundRingtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundMedia.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundAlarm.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundCall.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }


    /**
     * Loads the current brightness, screen timeout and brightness mode into the panel. setProgress
     * and setChecked here also fire their listeners when the value changes, which writes the same
     * brightness and mode back and updates the timeout label. If the brightness setting is
     * missing, the slider shows 255 and the timeout read is skipped, so the previous
     * mOldScreenTimeout is kept.
     */
    public void refreshBrightness() {
        try {
            mOldBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            mOldScreenTimeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException snfe) {
            mOldBrightness = 255;
        }
        sbBrightness.setProgress(mOldBrightness);

        // Maps milliseconds back to a slider position, the reverse of setScreenTimeout; for
        // example, 120000 gives 3. -1, 15000 and any unlisted value all land on position 0.
        int timeoutPosition = 0;
        switch (mOldScreenTimeout) {
            case -1:
                timeoutPosition = 0;
                break;
            case 15000:
                timeoutPosition = 0;
                break;
            case 30000:
                timeoutPosition = 1;
                break;
            case 60000:
                timeoutPosition = 2;
                break;
            case 120000:
                timeoutPosition = 3;
                break;
            case 300000:
                timeoutPosition = 4;
                break;
            case 600000:
                timeoutPosition = 5;
                break;
            case 1800000:
                timeoutPosition = 6;
                break;
        }
        sbScreenTimeout.setProgress(timeoutPosition);

        if (mAutomaticBrightAvailable) {
            try {
                mOldBrightAutomatic = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException snfe1) {
                // A missing mode setting counts as manual (0), which leaves the box unticked.
                mOldBrightAutomatic = 0;
            }
            cbAutoBright.setChecked(mOldBrightAutomatic != 0);
        } else {
            cbAutoBright.setVisibility(View.GONE);
        }
    }


    public void refreshSound() {
        sbSoundRingtone.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_RING));
        sbSoundMedia.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_ALARM));
        sbSoundCall.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_VOICE_CALL));

    }


    private void setBrightMode(int brightMode) {
        // The slider is disabled in automatic mode, because the manual level has no effect there.
        if (brightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            sbBrightness.setEnabled(false);
        } else {
            sbBrightness.setEnabled(true);
        }
        // Writing Settings.System needs the write-settings permission that showPopup checks before
        // the popup can appear.
        Settings.System.putInt(
                getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                brightMode);
    }

    // The brightness value has to be between 0 and 255
    private void setBrightness(int brightness) {
        // Called on every slider move, so a drag writes many intermediate levels.
        Settings.System
                .putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        brightness);
    }

    /**
     * Updates the timeout label for the chosen slider value and, if saveValue is set,
     * writes the matching screen timeout to the system settings.
     */
    private void setScreenTimeout(int value, boolean saveValue) {
        // Example: position 3 sets the label to 2 min and the timeout to 120000 ms. A position
        // outside 0..6 clears the label and leaves the timeout at -1, which is the value written
        // when saveValue is true.
        int timeout = -1;
        switch (value) {
            case 0:
                tvScreenTimeout.setText("15 sec");
                timeout = 15000;
                break;
            case 1:
                tvScreenTimeout.setText("30 sec");
                timeout = 30000;
                break;
            case 2:
                tvScreenTimeout.setText("1 min");
                timeout = 60000;
                break;
            case 3:
                tvScreenTimeout.setText("2 min");
                timeout = 120000;
                break;
            case 4:
                tvScreenTimeout.setText("5 min");
                timeout = 300000;
                break;
            case 5:
                tvScreenTimeout.setText("10 min");
                timeout = 600000;
                break;
            case 6:
                tvScreenTimeout.setText("30 min");
                timeout = 1800000;
                break;
            default:
                tvScreenTimeout.setText("");
                break;
        }
        if (saveValue) {
            Settings.System.putInt(
                    getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    timeout);
        }
    }

    //==============================================================================================
    // Gesture listeners of the floating icon
    class FloatingGestureListener extends GestureListener {

        /**
         * Each gesture reads its code field at the moment it fires, so the bindings loaded in
         * onStartCommand take effect without registering the listener again.
         */
        @Override
        public void onViewDoubleClick(FloatingView v) {
            doAction(gestureDoubleAction);
        }

        @Override
        public void onViewClick(FloatingView view) {
            doAction(gestureOneAction);
        }
    }

    /**
     * The long press takes the same path through doAction, with gestureLongAction.
     */
    class FloatingLongPressListener implements FloatingView.OnLongPressListener {
        @Override
        public void onLongPress(FloatingView floatingView) {
            doAction(gestureLongAction);
        }
    }

    class PopupShowListener implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialog) {
        }
    }

    /**
     * Opens the system accessibility settings from the service. This needs FLAG_ACTIVITY_NEW_TASK
     * because there is no calling activity. A long toast tells the user why the screen opened.
     */
    private void gotoAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastUtils.showToast(EasyTouchService.this, "Turn on accessibility " +
                "for Assistive Touch  to use this function", Toast.LENGTH_LONG);
    }

    /**
     * Runs an AccessibilityService global action through the static NavigationService instance.
     * When accessibility is off for that service, or its instance is not set, the user is sent to
     * the settings instead. A failure from the action itself shows a short toast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void performGlobalAction(int action) {
        if (!isAccessibilityEnabled()) {
            gotoAccessibility();
        } else {
            if (NavigationService.navigationService == null) {
                gotoAccessibility();
            } else {
                try {
                    NavigationService.navigationService.performGlobalAction(action);
                } catch (Exception e) {
                    ToastUtils.showToast(EasyTouchService.this, "Not support",
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }


    /**
     * Returns true only when accessibility is switched on and the colon-separated list of enabled
     * services contains this package's NavigationService, compared ignoring case. Example: a list
     * value of a/b.C:<package>/com.prinenix.assitivetouch.service.NavigationService splits into
     * two entries, and the second matches. A missing enabled flag counts as 0 and gives false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/com.prinenix.assitivetouch.service.NavigationService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue == null) {
                return false;
            }

            mStringColonSplitter.setString(settingValue);
            while (mStringColonSplitter.hasNext()) {
                String accessibilityService = mStringColonSplitter.next();

                if (accessibilityService.equalsIgnoreCase(service)) {
                    return true;
                }
            }

        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    // Runs the action bound to a gesture on the floating icon
    private void doAction(int action) {
        // Cases that leave the popup call popupTouch.dismiss() first, so initPopup must have run
        // before any gesture arrives. Codes without a case are ignored.
        switch (action) {
            case 1026:
                showPopup();
                break;
            case 1027:
                // Hiding removes the icon and the overlay container and swaps in the hidden
                // variant of the notification under the same id, so the service stays in the
                // foreground.
                destroyView();
                mFloatingView.hidenIconToNotification();
                startForeground(101, notificationHide);
                break;
            case 1000:
                popupTouch.dismiss();
                mController.getHomePressController().handleHomePress();
                break;
            case 1002:
                popupTouch.dismiss();
                LockScreenController controller = new LockScreenController(EasyTouchService.this);
                controller.handleClickLockScreen();
                break;
            case 1009:
                // true is passed here; the popup item passes false instead.
                mController.getClearRamController().cleanRam(true);
                break;
            case 1010:
                // Toggles the torch from its current state, then refreshes the flashlight item so
                // its checked state follows.
                if (mController.getFlashlightController().isFlashOn()) {
                    mController.getFlashlightController().setFlashlight(false);
                } else {
                    mController.getFlashlightController().setFlashlight(true);
                }
                mController.refreshFlashlight(ACTION.FLASHLIGHT, true);
                break;
            case 1018:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1022:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1020:
                popupTouch.dismiss();
                Intent intent = new Intent(EasyTouchService.this, AllAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lauch_app", true);
                startActivity(intent);
                break;
            case 1021:
                popupTouch.dismiss();
                Intent intentSS = new Intent(EasyTouchService.this, ScreenShotActivity.class);
                intentSS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentSS);
                break;
            case 1019:
                popupTouch.dismiss();
                mController.getHomePressController().openRecentApp();
                break;
            case 1028:
                // The camera is started without dismissing the popup, unlike the other cases that
                // launch an activity.
                Intent iCamera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                iCamera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iCamera);
                break;
            case 1023:
                popupTouch.dismiss();
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one of the two ongoing, minimum-priority foreground notifications. The custom
     * RemoteViews then replaces the content view. Its boost area always opens PhoneBoostActivity.
     * Its main area opens the main activity while the icon is visible, or ShowIconActivity once
     * the icon is hidden.
     */
    private Notification getNotification(boolean showing) {
        Intent intent = new Intent(this, MainActivity_new.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The three PendingIntents share request code 0 but target different activities, so they
        // stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Intent iShowIcon = new Intent(this, ShowIconActivity.class);
        iShowIcon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIShowIcon = PendingIntent.getActivity(this, 0, iShowIcon, 0);

        Intent intentBoost = new Intent(this, PhoneBoostActivity.class);
        PendingIntent pendingIntentBoost = PendingIntent.getActivity(this, 0, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);

        // The large icon is the launcher bitmap scaled to a square whose side is the chathead_size
        // dimension in pixels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name) + " is running")
                .setTicker(getResources().getString(R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        getResources()
                        , R.drawable.ic_laucher)
                        , (int) getResources().getDimension(R.dimen.chathead_size)
                        , (int) getResources().getDimension(R.dimen.chathead_size)
                        , false)
                )
                .setOngoing(true);

        // The hidden variant overrides only the title, text and ticker set above.
        if (!showing) {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " in here")
                    .setContentText("Click here back to screen")
                    .setTicker(getResources().getString(R.string.app_name) + " in here");
        }
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.custom_notification);
        view.setOnClickPendingIntent(R.id.notification_layout_boost_container, pendingIntentBoost);
        if (showing) {
            view.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
            view.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
            view.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        } else {
            view.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIShowIcon);
            view.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name) + " in here");
            view.setTextViewText(R.id.notification_layout_tv_second, "Tap here back to screen");
        }
        Notification notification = builder.build();
        // Setting contentView after build makes the custom layout the notification's collapsed
        // view.
        notification.contentView = view;
        return notification;
    }

    /**
     * Returning null means the service cannot be bound and is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class PopupOutsideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The background view and the ads container close the dialog the same way; other ids
            // are ignored.
            switch (view.getId()) {
                case R.id.main_popup_background_dismiss:
                    popupTouch.dismiss();
                    break;
                case R.id.main_popup_ads_box_container:
                    popupTouch.dismiss();
                    break;
            }
        }
    }

    class PopupDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Pairs with openPopup in showPopup. The manager is null after onDestroy, and the call
            // is then skipped.
            if (mFloatingViewManager != null) {
                mFloatingViewManager.closePopup();
            }
        }
    }


    class BrightnessBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The argument is read before setListViewDisplay overwrites mLastType with 4, so it
            // still names the grid that opened the panel. Example: opened from settings, it is 2,
            // so settings scales back in while the panel scales out around indexBrightness.
            setListViewDisplay(mLastType, false, indexBrightness);
        }
    }


    class SoundBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same return path as the brightness back button, keyed to the position of the sound
            // item.
            setListViewDisplay(mLastType, false, indexSound);
        }
    }

    class PopupItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Long press maps selected action codes to a second behavior, mostly closing the
            // dialog and opening the matching system settings screen. Codes without a case return
            // false so the press is not consumed; a null slot still returns true.
            ActionItem item = actionListCurrent.get(pos);
            if (item != null) {
                switch (item.getAction()) {
                    case 1005:
                        popupTouch.dismiss();
                        mController.getWifiController().gotoWifiSetting();
                        break;
                    case 1007:
                        popupTouch.dismiss();
                        mController.getBlueToothController().gotoBluetoothSetting();
                        break;
                    case 1006:
                        popupTouch.dismiss();
                        mController.getAirPlaneModeController().gotoAirplaneSetting();
                        break;
                    case 1004:
                        popupTouch.dismiss();
                        mController.getLocationController().gotoLocationSetting();
                        break;
                    case 2000:
                        // Long-pressing a launched-app favorite puts ACTION.ADD_APP back into its
                        // slot, redraws the favorites grid and saves the list at once.
                        actionListFavor.remove(pos);
                        actionListFavor.add(pos, ACTION.ADD_APP);
                        adapterFavor.notifyDataSetChanged();
                        setListViewDisplay(3, true, -1);
                        mApp.saveList("list_favor", actionListFavor);
                        break;
                    case 1025:
                        popupTouch.dismiss();
                        mController.gotoMobileDataSetting();
                        break;
                    case 1015:
                        mController.getSoundModeController().volumeMax();
                        break;
                    case 1016:
                        mController.getSoundModeController().volumeMute();
                        break;
                    case 1001:
                        popupTouch.dismiss();
                        mController.gotoSetting();
                        break;
                    case 1000:
                        popupTouch.dismiss();
                        mController.getHomePressController().openRecentApp();
                        break;
                    default:
                        return false;
                }
            }
            // A handled long press is consumed, so lifting the finger does not also tap the item.
            return true;
        }
    }

    class PopupItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // actionListCurrent mirrors whichever grid is visible, so one listener serves all
            // three grids, and pos indexes that list.
            ActionItem item = actionListCurrent.get(pos);
            if (item != null) {
                switch (item.getAction()) {
                    case 1005:
                        // setWifi receives whatever checked state refreshWifi left on the item;
                        // bluetooth and rotation follow the same refresh-then-set order.
                        mController.refreshWifi(item, false);
                        mController.getWifiController().setWifi(item.isChecked());
                        break;
                    case 1007:
                        mController.refreshBluetooth(item, false);
                        mController.getBlueToothController().setBluetooth(item.isChecked());
                        break;
                    case 1010:
                        if (mController.getFlashlightController().isFlashOn()) {
                            mController.getFlashlightController().setFlashlight(false);
                        } else {
                            mController.getFlashlightController().setFlashlight(true);
                        }
                        mController.refreshFlashlight(item, false);
                        break;
                    case 1006:
                        popupTouch.dismiss();
                        mController.getAirPlaneModeController().gotoAirplaneSetting();
                        break;
                    case 1004:
                        popupTouch.dismiss();
                        mController.getLocationController().gotoLocationSetting();
                        break;
                    case 1008:
                        mController.refreshRotate(item, false);
                        mController.getRotateController().setRotateSetting(item.isChecked());
                        break;
                    // Favorite app slots carry action 2000 and launch their stored package.
                    case 2000:
                        popupTouch.dismiss();
                        mController.getLauchAppController().launchApp(item.getPackageName());
                        break;
                    case 1013:
                        popupTouch.dismiss();
                        // Opens the app picker with this slot's position. onStartCommand reads an
                        // extra of the same name, pos, when it receives an app to place in
                        // favorites.
                        Intent intent = new Intent(EasyTouchService.this,
                                AllAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                        break;
                    case 1025:
                        popupTouch.dismiss();
                        mController.gotoMobileDataSetting();
                        break;
                    case 1024:
                        // The position is stored before switching, so the return animation from
                        // the sound panel starts from the same item. Brightness, settings and
                        // favorites store their positions the same way.
                        indexSound = pos;
                        setListViewDisplay(5, false, pos);
                        break;
                    case 1015:
                        mController.getSoundModeController().volumeUp();
                        break;
                    case 1016:
                        mController.getSoundModeController().volumeDown();
                        break;
                    case 1012:
                        mController.getSoundModeController().changeSoundMode();
                        mController.refreshSoundMode(item);
                        break;
                    case 1001:
                        indexSetting = pos;
                        setListViewDisplay(2, false, pos);
                        break;
                    case 1011:
                        // Codes 1011 and 1014 both animate back to the main grid from whatever
                        // view is current.
                        setListViewDisplay(1, false, pos);
                        break;
                    case 1003:
                        indexFavor = pos;
                        setListViewDisplay(3, false, pos);
                        break;
                    case 1014:
                        setListViewDisplay(1, false, pos);
                        break;
                    case 1002:
                        popupTouch.dismiss();
                        LockScreenController controller = new LockScreenController(EasyTouchService.this);
                        controller.handleClickLockScreen();
                        break;
                    case 1022:
                        popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                        break;
                    case 1017:
                        indexBrightness = pos;
                        setListViewDisplay(4, false, pos);
                        break;
                    case 1000:
                        popupTouch.dismiss();
                        mController.getHomePressController().handleHomePress();
                        break;
                    case 1018:
                        popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                        break;
                    case 1020:
                        popupTouch.dismiss();
                        Intent intentLaunch = new Intent(EasyTouchService.this, AllAppActivity.class);
                        intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentLaunch.putExtra("lauch_app", true);
                        startActivity(intentLaunch);
                        break;
                    case 1021:
                        popupTouch.dismiss();
                        Intent intentSS = new Intent(EasyTouchService.this, ScreenShotActivity.class);
                        intentSS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentSS);
                        break;
                    case 1019:
                        popupTouch.dismiss();
                        mController.getHomePressController().openRecentApp();
                        break;
                    case 1023:
                        popupTouch.dismiss();
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                        break;
                    case 1009:
                        // When ClearRamController.isOptimized returns false, the rocket animation
                        // plays on this item's icon container. The item view's first child is a
                        // group whose first child is the icon FrameLayout holding the ImageView,
                        // and whose second child is the TextView, so this code depends on the
                        // adapter's item layout. Otherwise the dialog closes at once. Cleaning
                        // runs in both cases.
                        boolean needAnim = !ClearRamController.isOptimized();
                        if (needAnim) {
                            ViewGroup group = (ViewGroup) view;
                            group = (ViewGroup) group.getChildAt(0);
                            FrameLayout iconContainer = (FrameLayout) group.getChildAt(0);
                            rocketAnimationListener.setView((ImageView) iconContainer.getChildAt(0)
                                    , (TextView) group.getChildAt(1)
                                    , popupTouch);
                            iconContainer.startAnimation(action_animation);
                        } else {
                            popupTouch.dismiss();
                        }
                        mController.getClearRamController().cleanRam(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

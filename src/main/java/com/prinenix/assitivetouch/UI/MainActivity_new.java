/*
 * On creation it loads two Roboto typefaces into static fields and opens the device-admin notice
 * until the "isAccept" preference is true. It then either starts EasyTouchService or opens the
 * overlay-permission screen. The switch starts or stops the service, and one shared listener
 * routes each settings row to a dialog or a screen. Dialog callbacks save the choice through
 * EasyTouchApplication and then call startServiceIfNeed. newAppsSub is a static entry point that
 * fetches an app list through Retrofit.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prinenix.assitivetouch.Adapters.AppApsListAdapter;
import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.DialogSelectListener;
import com.prinenix.assitivetouch.Model.ResultList;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.constant.ACTION;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.dialog.BackgoundSelectDialog;
import com.prinenix.assitivetouch.dialog.DeactiveDialog;
import com.prinenix.assitivetouch.dialog.IconSelectDialog;
import com.prinenix.assitivetouch.dialog.SelectActionGestureDialog;
import com.prinenix.assitivetouch.dialog.UninstallDialog;
import com.prinenix.assitivetouch.service.EasyTouchDeviceAdminReceiver;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.util.ApiList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Launcher screen: starts the floating icon's service and holds the rows that open the settings
 * dialogs and screens. After each change the service is started again so it picks the change up.
 */
public class MainActivity_new extends FragmentActivity {

    /**
     * Preference key of the purchase flag. Nothing in the app sets it.
     */
    public static final String VIP_KEY = "is_vip";

    /**
     * AllAppActivity builds the same start string on its own, so a change here must be made there
     * too.
     */
    private static final String ACTION_START = "com.truiton.foregroundservice.action.startforeground";
    private static final String ACTION_STOP = "com.truiton.foregroundservice.action.stopforeground";

    /**
     * Static so that other classes can use the fonts without a reference to this activity. They
     * stay null until onCreate has run once.
     */
    public static Typeface type_Roboto_Regular;
    public static Typeface type_Roboto_Medium;

    private EasyTouchApplication mApp;
    private TextView tvSingleTap, tvDoubleTap, tvLongPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        type_Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        type_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The cast relies on the app's Application class being EasyTouchApplication.
        mApp = (EasyTouchApplication) getApplicationContext();

        // Checked on every creation, so the notice opens again on each launch until isAccept is
        // stored as true.
        if (!SharedPreferenceUtils.getInstance(this).getBoolean("isAccept", false)) {
            startActivity(new Intent(this, DeviceAdminNoticeActivity.class));
        }

        // The service is started only with overlay permission. Without it, the system settings
        // page for this package opens instead and no start is sent here.
        if (isSystemAlertPermissionGranted(this)) {
            sendServiceAction(ACTION_START);
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }

        Switch swEnable = findViewById(R.id.main_switch_enable);
        // Turning the switch on goes through the permission check, while turning it off always
        // sends the stop action.
        swEnable.setOnCheckedChangeListener(new EnableCheckedChangeListener());

        // One listener serves all nine rows, and RowClickListener tells them apart by view id.
        View.OnClickListener onClickListener = new RowClickListener();
        findViewById(R.id.main_row_icon).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_background).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_single_tap).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_double_tap).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_long_press).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_display).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_lock_screen).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_deactivate).setOnClickListener(onClickListener);
        findViewById(R.id.main_row_uninstall).setOnClickListener(onClickListener);

        tvSingleTap = findViewById(R.id.main_tv_single_tap);
        tvDoubleTap = findViewById(R.id.main_tv_double_tap);
        tvLongPress = findViewById(R.id.main_tv_long_press);
        // Fills the three gesture labels from preferences, falling back to the gesture defaults
        // when nothing is saved.
        updateGestureTexts();
    }

    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Below Android M the overlay permission is granted at install, so only M and later check
        // Settings.canDrawOverlays.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Asks the app host for the maker's new apps and lists them in a dialog; a failed call shows a
     * toast. The host is ApiList.BASE_URL unless the system property "apphost.url" names another.
     */
    public static void newAppsSub(Activity activity) {
        // A new Retrofit client is built on each call. Retrofit rejects a base URL whose path does
        // not end in "/", so an "apphost.url" value must follow that rule.
        ApiList api = new Retrofit.Builder()
                .baseUrl(System.getProperty("apphost.url", ApiList.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // The callback touches views, so it runs on the main thread wherever Retrofit runs.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build()
                .create(ApiList.class);
        // The call is asynchronous, so newAppsSub returns before the dialog or toast appears.
        api.getData(activity.getPackageName(), "new").enqueue(new NewAppsCallback(activity));
    }

    /**
     * Removes this app as device admin when it is one.
     */
    public void deactiveApp() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, EasyTouchDeviceAdminReceiver.class);
        // removeActiveAdmin is called only while the admin is active, so a second call of
        // deactiveApp does nothing.
        if (dpm.isAdminActive(admin)) {
            dpm.removeActiveAdmin(admin);
        }
    }

    /**
     * Android refuses to uninstall an active device admin, so the admin is removed first.
     */
    public void uninstallApp() {
        deactiveApp();
        // ACTION_DELETE with the package URI opens the system uninstall prompt, which the user
        // still has to confirm.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
    }

    private void sendServiceAction(String action) {
        Intent intent = new Intent(this, EasyTouchService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Called after each saved change. Without overlay permission it sends nothing, so the change
     * is saved but not sent to the service.
     */
    private void startServiceIfNeed() {
        if (isSystemAlertPermissionGranted(this)) {
            sendServiceAction(ACTION_START);
        }
    }

    private void updateGestureTexts() {
        tvSingleTap.setText(getGestureName("one_click"));
        tvDoubleTap.setText(getGestureName("double_click"));
        tvLongPress.setText(getGestureName("long_press"));
    }

    private String getGestureName(String key) {
        // Looks up the saved code in ACTION's map and returns its name. Example: with nothing
        // saved, "double_click" resolves code 1019.
        return ACTION.getActionMap().get(mApp.getGestureAction(key)).getName();
    }

    /**
     * Any id other than the single-tap and double-tap rows maps to "long_press".
     */
    private static String getGestureKey(int viewID) {
        if (viewID == R.id.main_row_single_tap) {
            return "one_click";
        } else if (viewID == R.id.main_row_double_tap) {
            return "double_click";
        }
        return "long_press";
    }

    class EnableCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                startServiceIfNeed();
            } else {
                sendServiceAction(ACTION_STOP);
            }
        }
    }

    class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A switch on R.id values needs them to be compile-time constants.
            switch (v.getId()) {
                case R.id.main_row_icon:
                    IconSelectDialog iconDialog = new IconSelectDialog(MainActivity_new.this, R.style.DialogTheme);
                    iconDialog.setDialogSelectListener(new IconSelectListener());
                    break;

                case R.id.main_row_background:
                    BackgoundSelectDialog colorDialog = new BackgoundSelectDialog(MainActivity_new.this,
                            R.style.DialogTheme, mApp.getDisplayBackground());
                    colorDialog.setDialogSelectListener(new BackgroundSelectListener());
                    break;

                case R.id.main_row_single_tap:
                case R.id.main_row_double_tap:
                case R.id.main_row_long_press:
                    // The row id is passed into the dialog. GestureActionSelected turns the viewID
                    // it receives back into a preference key.
                    SelectActionGestureDialog gestureDialog = new SelectActionGestureDialog(MainActivity_new.this, v.getId());
                    gestureDialog.setOnActionSelected(new GestureActionSelected());
                    break;

                case R.id.main_row_display:
                    // The display and lock screen settings are separate screens rather than
                    // dialogs, so no callback follows them.
                    startActivity(new Intent(MainActivity_new.this, DisplaySettingActivity.class));
                    break;

                case R.id.main_row_lock_screen:
                    startActivity(new Intent(MainActivity_new.this, SettingLockScreenActivity.class));
                    break;

                case R.id.main_row_deactivate:
                    new DeactiveDialog(MainActivity_new.this, R.style.DialogTheme);
                    break;

                case R.id.main_row_uninstall:
                    new UninstallDialog(MainActivity_new.this, R.style.DialogTheme);
                    break;
            }
        }
    }

    class IconSelectListener implements DialogSelectListener {

        @Override
        public void onSelected(int position) {
            // The dialog position is stored as the theme number that getDisplayTheme reads back.
            mApp.setDisplayTheme(position);
            startServiceIfNeed();
        }
    }

    class BackgroundSelectListener implements DialogSelectListener {

        @Override
        public void onSelected(int position) {
            // Example: position 0 stores getColorList()[0], the same value that
            // getDisplayBackground falls back to when nothing is saved.
            mApp.setDisplayBackground(mApp.getColorList()[position]);
            startServiceIfNeed();
        }
    }

    class GestureActionSelected implements SelectActionGestureDialog.OnActionSelected {

        @Override
        public void onActionSelected(int viewID, int position) {
            // The action code is saved, not the position in ACTION.getActionGestureList(), so
            // reordering that list leaves stored choices unchanged.
            mApp.setGestureAction(getGestureKey(viewID), ACTION.getActionGestureList().get(position).getAction());
            // The labels refresh before the service check, so they update even without overlay
            // permission.
            updateGestureTexts();
            startServiceIfNeed();
        }
    }

    /**
     * Shows the host's answer in a dialog list, or a toast when the call fails or has no body.
     */
    static class NewAppsCallback implements Callback<ResultList> {
        /**
         * Supplies the context for the dialog and the toast.
         */
        private Activity activity;

        NewAppsCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<ResultList> call, Response<ResultList> response) {
            // Retrofit gives a null body for an answer that is not 2xx, so that case also ends in
            // the toast.
            ResultList body = response.body();
            if (body == null) {
                showError();
                return;
            }
            Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_new_apps);
            RecyclerView recyclerView = dialog.findViewById(R.id.new_apps_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Passes the host's list to the adapter as it arrived.
            recyclerView.setAdapter(new AppApsListAdapter(activity, body.getResultList()));
            dialog.show();
        }

        @Override
        public void onFailure(Call<ResultList> call, Throwable t) {
            // Retrofit calls this for network errors and for answers it cannot convert.
            showError();
        }

        private void showError() {
            Toast.makeText(activity, "Cannot load apps", Toast.LENGTH_SHORT).show();
        }
    }
}

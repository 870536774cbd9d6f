/*
 * Scans running third-party apps, lists each one with its memory use, and kills the checked ones
 * in the background. If a clean ran within the last 30 seconds, onCreate forwards to
 * AlreadyBoostActivity. Otherwise it starts LoadRunningTask, whose doInBackground calls
 * phoneBoostProcess. That method fills the static dataPhoneBoost list, adds each listed process's
 * PSS in bytes to size_phone_boost and publishes the running total as progress. onPostExecute
 * sorts the list by name and shows either the "device in good" panel or the list. The clean button
 * kills every checked package, stamps boosTime and passes the shown size to
 * PhoneBoostDoneActivity.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prinenix.assitivetouch.Adapters.PhoneBoostAdapter;
import com.prinenix.assitivetouch.Model.PhoneBoostItem;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.database.SharedPreferenceUtils;
import com.prinenix.assitivetouch.service.EasyTouchService;
import com.prinenix.assitivetouch.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneBoostActivity extends Activity implements View.OnClickListener {
    public static Typeface type_RobotoCondensed_Regular;
    public static Typeface type_Roboto_Regular;
    public static Typeface type_Roboto_Medium;
    /**
     * Wall-clock milliseconds of the last clean. It is zero until the first clean and is read by
     * isOptimized. Because it is static, it outlives this activity instance.
     */
    public static long boosTime;
    ListView lvMain;
    @Nullable
    private AdView bannerAdView;
    private TextView phone_boost_type, phone_boost_des, loading_phone_boost,
            phone_boost_total_size, phone_boost_used_ram;
    private ImageView activity_phone_boost_bt_up;
    private Button btStop;
    private Button btClean;
    private Button btDone;
    private LinearLayout ll_device_in_good, ll_device_in_scan;
    private LoadRunningTask loadRunningTask;
    private PhoneBoostAdapter phoneBoostAdapter;
    /**
     * Packages already passed to killBackgroundProcesses in the current clean. KillApplication
     * checks it to skip duplicates, and onClick clears it before each clean.
     */
    private static ArrayList<String> dataKilled = new ArrayList<>();
    /**
     * Process names already listed on the service-based scan path, so each process gets one row
     * even when it runs several services.
     */
    private static ArrayList<String> dataProcessName = new ArrayList<>();
    /**
     * Static list backing phoneBoostAdapter. onCreate replaces it with a new list, the background
     * task appends to it, and onPostExecute reads it on the UI thread.
     */
    private static ArrayList<PhoneBoostItem> dataPhoneBoost;
    private String TAG = PhoneBoostActivity.class.getName();
    /**
     * Sum in bytes of the PSS of every listed process. It is shown through Utils.toMegabytes.
     */
    private long size_phone_boost = 0;
    private boolean isFloatingButton;
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Stored whitelist string. Any package whose name occurs anywhere in it starts unchecked.
     */
    private String strWhitelist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        type_RobotoCondensed_Regular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        type_Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        type_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeFace();

        // The flag is not used here. It is forwarded unchanged to PhoneBoostDoneActivity in
        // onClick.
        isFloatingButton = getIntent().getBooleanExtra(EasyTouchService.INTENT_FLOATING, false);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");

        ImageView ivRing = this.findViewById(R.id.phone_boost_device_in_good_icon);
        ivRing.setColorFilter(getResources().getColor(R.color.phoneboost_top_color_blue), PorterDuff.Mode.MULTIPLY);
        ll_device_in_good = findViewById(R.id.ll_device_in_good);
        ll_device_in_scan = findViewById(R.id.ll_device_in_scan);
        phone_boost_total_size = findViewById(R.id.phone_boost_total_size);
        phone_boost_used_ram = findViewById(R.id.phone_boost_used_ram);
        phone_boost_type = findViewById(R.id.phone_boost_type);
        phone_boost_des = findViewById(R.id.phone_boost_des);
        activity_phone_boost_bt_up = findViewById(R.id.activity_phone_boost_bt_up);
        activity_phone_boost_bt_up.setOnClickListener(this);

        btStop = findViewById(R.id.activity_main_button_stop);
        btStop.setOnClickListener(this);
        btClean = findViewById(R.id.activity_main_button_clean);
        btClean.setOnClickListener(this);
        btDone = findViewById(R.id.activity_main_button_done);
        btDone.setOnClickListener(this);
        // The adapter must be built on this same list instance, because the scan adds items to it
        // and onPostExecute calls notifyDataSetChanged.
        dataPhoneBoost = new ArrayList<>();
        phone_boost_total_size.setText(Utils.toMegabytes(size_phone_boost));
        phoneBoostAdapter = new PhoneBoostAdapter(this, dataPhoneBoost);
        // The list was just created and is empty, so this branch always shows the scan panel.
        if (dataPhoneBoost.size() < 1)
            ll_device_in_scan.setVisibility(View.VISIBLE);
        else
            ll_device_in_scan.setVisibility(View.GONE);

        loading_phone_boost = findViewById(R.id.loading_phone_boost);
        phone_boost_used_ram.setText(Utils.PercentMemoryRAM(PhoneBoostActivity.this));
        lvMain = findViewById(R.id.phoneboost_listview);
        lvMain.setAdapter(phoneBoostAdapter);
        // Inside the 30-second window the used-RAM percent is set, then the screen hands over to
        // AlreadyBoostActivity and finishes. No task is started and no banner is loaded on this
        // path.
        if (isOptimized()) {
            phone_boost_total_size.setText(Utils.percentMemoryRAMNumber(this) + "");
            phone_boost_type.setText("%");
            phone_boost_des.setText(getString(R.string.used));
            ll_device_in_scan.setVisibility(View.GONE);
            ll_device_in_good.setVisibility(View.VISIBLE);
            btDone.setVisibility(View.VISIBLE);

            Intent intent = new Intent(this, AlreadyBoostActivity.class);
            startActivity(intent);
            finish();
        } else {
            ll_device_in_scan.setVisibility(View.VISIBLE);
            ll_device_in_good.setVisibility(View.GONE);
            // The banner is loaded only on the scanning path, so bannerAdView stays null
            // otherwise.
            loadRunningTask = new LoadRunningTask();
            loadRunningTask.execute();
            loadBanner();
        }
    }

    void loadBanner() {
        bannerAdView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();
    }

    /**
     * Runs on the task's background thread. Up to Lollipop it walks running app processes, and on
     * later versions it walks running services. Both branches skip this app's own package and
     * packages Utils.isSystemPackage accepts. They read PSS for the process id and add a
     * PhoneBoostItem that starts checked unless the package is whitelisted.
     */
    private void phoneBoostProcess(Context context, LoadRunningTask loadRunningTask) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
            PackageInfo packageInfo = null;
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
                // When the task is cancelled, the shared static lists are cleared and the scan
                // stops, so a cancelled scan leaves no partial data behind.
                if (loadRunningTask.isCancelled()) {
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                }
                // A process with an empty package list is skipped, and the first package stands
                // for the whole process.
                if (runningAppProcessInfo.pkgList.length != 0) {
                    try {
                        packageInfo = packageManager.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                        continue; // unknown package: skip it, not reuse the previous one
                    }
                    if (packageInfo.packageName.equals(context.getPackageName()) || Utils.isSystemPackage(packageInfo)) {
                        continue;
                    }
                    ApplicationInfo ai;
                    try {
                        ai = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        ai = null;
                    }
                    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                    int[] pids = new int[1];
                    pids[0] = runningAppProcessInfo.pid;
                    // A single pid is passed, so the result holds one entry for that process.
                    Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                    for (Debug.MemoryInfo memInfo : memoryInfo) {
                        try {
                            if (!runningAppProcessInfo.processName.equals(pidMap.get(pids[0])))
                                continue;
                                // getTotalPss reports kilobytes, and multiplying by 1024 gives
                                // bytes. For example, 2048 KB becomes 2,097,152 bytes.
                                PhoneBoostItem phoneBoostItem = new PhoneBoostItem(packageManager.getApplicationLabel(ai).toString(), packageManager.getApplicationIcon(packageInfo.packageName), memInfo.getTotalPss() * 1024, true, packageInfo.packageName);
                            if (strWhitelist != null)
                            {
                                // This is a substring test on the whole whitelist string, not an
                                // exact match per entry.
                                if (strWhitelist.contains(packageInfo.packageName)) {
                                    phoneBoostItem.setCheck(false);
                                }
                            }
                            dataPhoneBoost.add(phoneBoostItem);
                            size_phone_boost += memInfo.getTotalPss() * 1024;
                            // The running total goes to onProgressUpdate, which updates the label
                            // on the UI thread.
                            loadRunningTask.doPublishProgress(size_phone_boost);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
            }
        } else {
            // Clears the dedup list so that names from an earlier scan do not hide processes now.
            dataProcessName.clear();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            // Integer.MAX_VALUE as the limit means every running service is returned.
            List<ActivityManager.RunningServiceInfo> runningAppProcessInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            PackageInfo packageInfo = null;

            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningAppProcessInfos) {
                if (loadRunningTask.isCancelled()) {
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                }
                try {
                    packageInfo = packageManager.getPackageInfo(runningServiceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    continue; // unknown package: skip it, not reuse the previous one
                }

                if (packageInfo.packageName.equals(context.getPackageName()) || Utils.isSystemPackage(packageInfo)) {
                    continue;
                }
                ApplicationInfo ai;
                try {
                    ai = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    ai = null;
                }

                try {
                    pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
                    int[] pids = new int[1];
                    pids[0] = runningServiceInfo.pid;
                    Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                    for (Debug.MemoryInfo memInfo : memoryInfo) {
                        try {
                            if (!runningServiceInfo.process.equals(pidMap.get(pids[0])))
                                continue;
                            // Unlike the pre-Lollipop branch, this branch skips processes that
                            // report zero PSS.
                            if (memInfo.getTotalPss() > 0) {
                                PhoneBoostItem phoneBoostItem = new PhoneBoostItem(packageManager.getApplicationLabel(ai).toString(), packageManager.getApplicationIcon(packageInfo.packageName), memInfo.getTotalPss() * 1024, true, packageInfo.packageName);
                                if (strWhitelist != null)
                                {
                                    if (strWhitelist.contains(packageInfo.packageName)) {
                                        phoneBoostItem.setCheck(false);
                                    }
                                }
                                // one entry per process, even when it runs several services
                                if (!dataProcessName.contains(runningServiceInfo.process)) {
                                    dataProcessName.add(runningServiceInfo.process);
                                    dataPhoneBoost.add(phoneBoostItem);
                                    size_phone_boost += memInfo.getTotalPss() * 1024;
                                    loadRunningTask.doPublishProgress(size_phone_boost);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {

                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_phone_boost_bt_up:
                finish();
                break;
            case R.id.activity_main_button_stop:
                finish();
                break;
            case R.id.activity_main_button_clean:
                dataKilled.clear();
                // boosTime is stamped before the kills, so the 30-second window of isOptimized
                // starts at the moment of the click.
                boosTime = System.currentTimeMillis();
                // Only checked rows are killed. Whitelisted rows start unchecked but can be
                // checked in the list.
                for (PhoneBoostItem phoneBoostItem : dataPhoneBoost) {
                    if (phoneBoostItem.isCheck()) {
                        KillApplication(phoneBoostItem.getPackageName());
                    }

                }
                Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
                // Passes the size label's current text, which after a scan with results is the
                // Utils.toMegabytes string of the total.
                intent.putExtra("size", phone_boost_total_size.getText());
                intent.putExtra(EasyTouchService.INTENT_FLOATING, isFloatingButton);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_main_button_done:
                finish();
                break;
        }
    }

    /**
     * Called on the UI thread from onPostExecute. It stores the byte total and displays it through
     * Utils.toMegabytes.
     */
    public void setTotalSizeRAM(long size) {
        size_phone_boost = size;
        phone_boost_total_size.setText(Utils.toMegabytes(size_phone_boost));
    }

    public long getTotalSizeRam() {
        return size_phone_boost;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Each package is killed at most once per clean because of the dataKilled check.
     * killBackgroundProcesses only affects background processes and needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public void KillApplication(String appPackageName) {
        if (!dataKilled.contains(appPackageName)) {
            dataKilled.add(appPackageName);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            activityManager.killBackgroundProcesses(appPackageName);
            Log.e("KILL", appPackageName);
        }
    }

    /**
     * Posts the update through runOnUiThread so that it can be called from the scan thread.
     */
    private void setText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_phone_boost.setText(text);
            }
        });
    }

    /**
     * Returns true only when a clean happened within the last 30 seconds. For example, with
     * boosTime 100000, a cur of 125000 gives 25000, which is 30000 or less, so the result is true.
     * A cur of 131000 gives false, as does a cur before boosTime, whose difference is negative.
     */
    public static boolean isOptimized() {
        long cur = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + cur + " Last: " + boosTime);
        if ((boosTime != 0) && (cur - boosTime <= 30 * 1000) && (cur - boosTime >= 0)) {
            return true;
        } else return false;
    }

    /**
     * Sorts rows by app label using String.compareTo, which is case-sensitive, so uppercase
     * initials sort before lowercase ones.
     */
    class ItemNameComparator implements Comparator<PhoneBoostItem> {
        public int compare(
                PhoneBoostItem i1, PhoneBoostItem i2) {
            return i1.getName().compareTo(
                    i2.getName());
        }
    }

    /**
     * Takes no parameters and reports Long progress values, which are running byte totals.
     */
    private class LoadRunningTask extends AsyncTask<Void, Long, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            phoneBoostProcess(PhoneBoostActivity.this, this);
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Only shown: the scan may already have added more to size_phone_boost.
            phone_boost_total_size.setText(Utils.toMegabytes(values[0]));
            super.onProgressUpdate(values);
        }

        /**
         * AsyncTask skips this method when the task was cancelled, so the views change only after
         * a complete scan.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            Collections.sort(dataPhoneBoost, new ItemNameComparator());
            phoneBoostAdapter.notifyDataSetChanged();
            ll_device_in_scan.setVisibility(View.GONE);
            // An empty result shows the used-RAM percent and the "device in good" panel instead of
            // the list.
            if (dataPhoneBoost.size() < 1) {
                phone_boost_total_size.setText(Utils.percentMemoryRAMNumber(PhoneBoostActivity.this) + "");
                phone_boost_type.setText("%");
                phone_boost_des.setText(PhoneBoostActivity.this.getString(R.string.used));
                ll_device_in_scan.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.VISIBLE);
                btDone.setVisibility(View.VISIBLE);
            } else {
                // Redisplays the final byte total, which can be larger than the last published
                // progress value.
                setTotalSizeRAM(size_phone_boost);
                lvMain.setVisibility(View.VISIBLE);
                btStop.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.GONE);
            }

            super.onPostExecute(aVoid);
        }

        /**
         * publishProgress is protected, so this public wrapper lets phoneBoostProcess, which lives
         * outside the task, report progress.
         */
        public void doPublishProgress(long sizePhoneBoost) {
            publishProgress(sizePhoneBoost);
        }
    }

    @Override
    public void finish() {
        // cancel(true) interrupts the scan, and its loops stop at the next isCancelled check. The
        // catch also covers the optimized path, where loadRunningTask is still null when finish is
        // called.
        try {
            loadRunningTask.cancel(true);
        } catch (Exception e) {

        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // bannerAdView is null when onCreate took the optimized path.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Applies the three static typefaces. It must run after setContentView and after the fonts are
     * loaded, which is the order onCreate uses.
     */
    public void setTypeFace() {
        ((TextView) findViewById(R.id.activity_phone_boost_tv_title)).setTypeface(type_Roboto_Medium);
        ((TextView) findViewById(R.id.phone_boost_total_size)).setTypeface(type_RobotoCondensed_Regular);
        ((TextView) findViewById(R.id.phone_boost_type)).setTypeface(type_Roboto_Regular);
        ((TextView) findViewById(R.id.phone_boost_des)).setTypeface(type_Roboto_Regular);
        ((TextView) findViewById(R.id.phone_boost_device_in_good)).setTypeface(type_Roboto_Regular);
        ((TextView) findViewById(R.id.loading_phone_boost)).setTypeface(type_Roboto_Regular);
        ((TextView) findViewById(R.id.phone_boost_used_ram)).setTypeface(type_Roboto_Regular);
        ((Button) findViewById(R.id.activity_main_button_clean)).setTypeface(type_Roboto_Medium);
        ((Button) findViewById(R.id.activity_main_button_stop)).setTypeface(type_Roboto_Medium);
        ((Button) findViewById(R.id.activity_main_button_done)).setTypeface(type_Roboto_Medium);
    }
}

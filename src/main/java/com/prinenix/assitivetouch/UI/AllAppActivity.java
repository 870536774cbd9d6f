/*
 * Queries the package manager for launcher activities, fills appList with each one's label, icon
 * and package, and sorts it by label before the grid adapter is created. A tap then either starts
 * the app through LaunchAppController, or hands the AppInfo to EasyTouchService as a parcel
 * together with the start action and the slot index from the launching intent. Either way the
 * screen finishes after the tap.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prinenix.assitivetouch.Adapters.AppAdapter;
import com.prinenix.assitivetouch.Model.AppInfo;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.controller.LaunchAppController;
import com.prinenix.assitivetouch.service.EasyTouchService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the launchable apps sorted by label. With the extra "lauch_app" a tap launches the app;
 * otherwise the tapped app is sent to EasyTouchService for the favourites slot given by "pos".
 */
public class AllAppActivity extends Activity {

    /**
     * Filled once in onCreate before the adapter is built. Grid positions index into it directly,
     * so its order is the sorted order on screen.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);

        loadApps();

        GridView gvApps = findViewById(R.id.all_app_list);
        gvApps.setAdapter(new AppAdapter(this, R.layout.custom_app_layout, appList));
        gvApps.setOnItemClickListener(new AppClickListener());
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // There is one entry per launcher activity, so a package with two launcher activities is
        // listed twice.
        List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : infos) {
            appList.add(new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm),
                    info.activityInfo.packageName));
        }
        // Example: "camera" sorts before "Clock", because compareToIgnoreCase compares 'a' with
        // 'l' after ignoring case.
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    class AppClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppInfo app = appList.get(position);
            if (getIntent().getBooleanExtra("lauch_app", false)) {
                new LaunchAppController(AllAppActivity.this).launchApp(app.getPackageName());
            } else {
                Intent intent = new Intent(AllAppActivity.this, EasyTouchService.class);
                // AllAppActivity builds this action string separately from MainActivity_new, so a
                // change to the string must be made in both places.
                intent.setAction("com.truiton.foregroundservice.action.startforeground");
                intent.putExtra("add_app_key", app);
                // Passes on the slot index from the intent that opened this screen, or 0 when that
                // intent had none.
                intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
                startService(intent);
            }
            // Runs after either branch, so each launch of the screen handles exactly one choice.
            finish();
        }
    }
}

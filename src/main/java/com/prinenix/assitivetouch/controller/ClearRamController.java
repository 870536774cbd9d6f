/*
 * Frees memory by killing other apps' background processes and reports how much was freed, while a
 * static timestamp limits real cleaning to once per minute. cleanRam either opens a boost screen
 * or runs MemoryCleaner off the main thread. The task snapshots available memory, kills each
 * candidate package except this app's own, re-reads memory and shows the difference as a toast.
 * isOptimized and setOptimized share boost_time across all instances.
 */
package com.prinenix.assitivetouch.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.prinenix.assitivetouch.UI.AlreadyBoostActivity;
import com.prinenix.assitivetouch.UI.PhoneBoostActivity;
import com.prinenix.assitivetouch.util.ToastUtils;

import java.util.List;

public class ClearRamController {
	private Context mContext;

	private ActivityManager activityManager;
	private PackageManager packageManager;
	private List<ActivityManager.RunningAppProcessInfo> runningAppList;
	public static final String INTENT_EXTRA_CLEAN_BOOSTED="extra_clean";
	private ActivityManager.MemoryInfo memoryInfo;
	private long availMem;
	/**
	 * Time of the last boost in milliseconds since the epoch; 0 means no boost has been recorded.
	 */
	public static long boost_time=0;

	public ClearRamController(Context context) {
		this.mContext = context;
		activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = mContext.getPackageManager();
	}

	public void killApplication(String packageName) {
		activityManager.killBackgroundProcesses(packageName);
		Log.d("TEST", "kill " + packageName);
	}
	
	class MemoryCleaner extends AsyncTask<Void, Void, Float> {

		@Override
		protected Float doInBackground(Void... params) {
			String pkg = null;
			memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			availMem = memoryInfo.availMem;
			// Up to Lollipop, each running process name is used as a package name. Later versions
			// take the package of each running service instead.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
				runningAppList = activityManager.getRunningAppProcesses();

				for (int i = 0; i < runningAppList.size(); i++) {
					pkg = runningAppList.get(i).processName;
					try {
						packageManager.getApplicationInfo(pkg, 0);
					} 
					catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					if (!mContext.getPackageName().equalsIgnoreCase(pkg)) // Make sure you don't kill yourself.
						killApplication(pkg);
				}
			} else {		
				String pkgName;
				// Integer.MAX_VALUE asks for every running service rather than a capped count.
				for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
					try {
						pkgName = runningServiceInfo.service.getPackageName();
						packageManager.getApplicationInfo(pkgName, 0);
					} 
					catch (PackageManager.NameNotFoundException e) {
						// Unknown package: skip it
						pkgName = null;
					}

					if (pkgName != null && !mContext.getPackageName().equalsIgnoreCase(pkgName)) // Make sure you don't kill yourself.
						killApplication(pkgName);
				}
			}
			activityManager.getMemoryInfo(memoryInfo);
			// This is negative when other apps used memory in the meantime, and onPostExecute then
			// reports good condition.
			long freedBytes = memoryInfo.availMem - availMem;
			// Integer division truncates to whole megabytes before the cast: 5,500,000 bytes gives
			// 5.
			return (float)(freedBytes/(1024*1024));
		}
		@Override
		    protected void onPostExecute(Float freedMemory) {
		       if (freedMemory > 0)
		    	   ToastUtils.showToast(mContext, "Freed RAM: " + String.format("%.0f", freedMemory) + "MB", Toast.LENGTH_SHORT);
		       else
		    	   ToastUtils.showToast(mContext,"Your phone is in good condition.",Toast.LENGTH_SHORT);
		    super.onPostExecute(freedMemory);
		}
	}
	/**
	 * With realClean, the boost screen always opens, with the extra set when inside the one-minute
	 * window. Without it, a recent boost opens AlreadyBoostActivity and an older one cleans in the
	 * background. The timestamp is set before cleaning, so a second call moments later sees the
	 * window.
	 */
	public void cleanRam(boolean realClean){
		if(realClean) {
			Intent i = new Intent(mContext, PhoneBoostActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isOptimized())
			{
				i.putExtra(INTENT_EXTRA_CLEAN_BOOSTED, true);
			}
			else
				setOptimized();
			mContext.startActivity(i);
		}else {
			if (isOptimized()) {
				Intent i = new Intent(mContext, AlreadyBoostActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			} else {
				//Do actually clean
				setOptimized();
				new MemoryCleaner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	public static boolean isOptimized()
	{
		long current=System.currentTimeMillis();
		Log.d("TEST", "Cur: "+current+" Last: "+ boost_time);
		// Returns true within 60,000 ms of the last boost. Boosted at 1,000,000 and asked at
		// 1,045,000 gives a gap of 45,000, so true; asked at 1,061,000 gives false. A negative
		// gap, from the clock moving back, counts as not optimized.
		if (boost_time!=0 && (current-boost_time)<=60000 && current-boost_time>=0)
			return  true;
		else
			return false;
	}
	public static void setOptimized()
	{
		boost_time=System.currentTimeMillis();
	}
}

/*
 * Runs as a started service that, while video speed-up is on, polls the top task every three
 * seconds and, when the front moves to another app, calls SystemUtil.killRunningTask and shows a
 * toast with the amount it returned. Its static methods turn a server app record into a TaskInfo
 * and hand it to AppDownloadManager's queue, skipping packages already queued, so they work
 * whether or not the service is running. The static instance is set in onCreate and cleared in
 * onDestroy, and screens read it to decide whether to start the service first.
 */
package com.teltafen.tv.background;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.tool.ToolsVideoSpeed;
import com.teltafen.tv.util.SystemUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The app's background service: it holds the download queue and, with video speed-up on, frees
 * memory whenever another app comes to the front.
 */
public class SecurityService extends Service {
	/**
	 * Non-null only between onCreate and onDestroy; screens check it before calling startService.
	 */
	public static SecurityService instance;
	/**
	 * Polling period in milliseconds.
	 */
	private static final int WATCH_INTERVAL = 3000;
	private final Handler handler = new Handler();
	/**
	 * Last package seen at the front; onCreate sets it to this app, so a first check that finds
	 * this app on top counts as no change.
	 */
	private String frontPackage;
	private final Runnable watchFront = new Runnable() {
		@Override
		public void run() {
			// The setting is read on every tick, so switching speed-up on or off takes effect
			// within one interval without restarting the loop.
			if (ToolsVideoSpeed.isOn(SecurityService.this))
				checkFront();
			// Re-posts itself even while the setting is off; only removeCallbacks in onDestroy
			// stops the loop.
			handler.postDelayed(this, WATCH_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		frontPackage = getPackageName();
		handler.postDelayed(watchFront, WATCH_INTERVAL);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(watchFront);
		instance = null;
		super.onDestroy();
	}

	private void checkFront() {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return;
		String top = tasks.get(0).topActivity.getPackageName();
		// Same front app as on the last tick: one switch frees memory once, not every three
		// seconds.
		if (top.equals(frontPackage))
			return;
		// Recorded before the own-package check, so coming back to this app and then leaving it
		// again counts as a new switch.
		frontPackage = top;
		if (top.equals(getPackageName()))
			return;
		// freed is treated as kB: multiplying by 1024L gives bytes for formatFileSize, e.g. 51200
		// becomes 52428800, shown as about 50 MB, and the long literal keeps the product out of
		// int range.
		int freed = SystemUtil.killRunningTask(this);
		View view = LayoutInflater.from(this).inflate(R.layout.toast_video_speed, null);
		((TextView) view.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(this, freed * 1024L));
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The queue is AppDownloadManager's, so it takes tasks before the service has started. */
	public static void addTaskInQueue(Context context, TaskInfo taskInfo) {
		AppDownloadManager.getInstance().addTask(context, taskInfo);
	}

	/**
	 * Queues the download of an app as the server lists it, unless its package is queued already.
	 */
	public static void addAppInQueue(Context context, HashMap<String, Object> app) {
		String packageName = (String) app.get("package");
		// Packages are the de-duplication key; tasks stay in the list after finishing or failing,
		// so a package is skipped until its task is deleted.
		if (checkPackageExistInQueue(packageName))
			return;
		TaskInfo ti = new TaskInfo();
		// app_id is parsed from its string form, so it may arrive as a JSON number or a string;
		// non-numeric text throws NumberFormatException.
		ti.setTaskId(Integer.parseInt(app.get("app_id").toString()));
		ti.setTaskName((String) app.get("title"));
		ti.setDownloadUrl((String) app.get("download_url"));
		ti.setPackageName(packageName);
		ti.iconUrl = (String) app.get("icon_url");
		addTaskInQueue(context, ti);
	}

	public static boolean checkPackageExistInQueue(String packageName) {
		for (TaskInfo task : AppDownloadManager.getInstance().getTasks()) {
			if (task.getPackageName().equals(packageName))
				return true;
		}
		return false;
	}
}

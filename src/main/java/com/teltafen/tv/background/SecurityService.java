package com.teltafen.tv.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;

import java.util.HashMap;

/**
 * The app's background service: it holds the download queue.
 */
public class SecurityService extends Service {
	public static SecurityService instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void addTaskInQueue(TaskInfo taskInfo) {
		AppDownloadManager.getInstance().addTask(this, taskInfo);
	}

	/**
	 * Queues the download of an app as the server lists it, unless its package is queued already.
	 */
	public void addAppInQueue(HashMap<String, Object> app) {
		String packageName = (String) app.get("package");
		if (checkPackageExistInQueue(packageName))
			return;
		TaskInfo ti = new TaskInfo();
		ti.setTaskId(Integer.parseInt(app.get("app_id").toString()));
		ti.setTaskName((String) app.get("title"));
		ti.setDownloadUrl((String) app.get("download_url"));
		ti.setPackageName(packageName);
		ti.iconUrl = (String) app.get("icon_url");
		addTaskInQueue(ti);
	}

	public boolean checkPackageExistInQueue(String packageName) {
		for (TaskInfo task : AppDownloadManager.getInstance().getTasks()) {
			if (task.getPackageName().equals(packageName))
				return true;
		}
		return false;
	}
}

package com.teltafen.tv.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;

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

	public boolean checkPackageExistInQueue(String packageName) {
		for (TaskInfo task : AppDownloadManager.getInstance().getTasks()) {
			if (task.getPackageName().equals(packageName))
				return true;
		}
		return false;
	}
}

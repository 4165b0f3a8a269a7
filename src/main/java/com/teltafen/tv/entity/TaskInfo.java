/*
 * One apk download: the server app id used to look it up, the name and icon shown while
 * downloading, the url, the package used to skip duplicates, and progress and status that the
 * download thread writes while screens read them.
 */
package com.teltafen.tv.entity;

/**
 * A download of an app's apk, kept by AppDownloadManager.
 */
public class TaskInfo {
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_FAILED = 3;

	private int taskId;
	private String taskName;
	private int progress;
	private String downloadUrl;
	private String packageName;
	/**
	 * volatile because the worker thread writes it while the progress screen reads it on the main
	 * thread; it starts at WAITING (0), then goes to DOWNLOADING and ends FINISHED or FAILED.
	 */
	public volatile int status;
	public String iconUrl;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}

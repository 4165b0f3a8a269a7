/*
 * Keeps one process-wide list of download tasks and runs each download on a single worker thread,
 * so tasks run one at a time in the order added. Each download streams into a .part file beside
 * the final apk, renames it when complete and then posts the installer call to the main thread.
 * Removing a task from the list is the only cancel signal: the worker checks membership before
 * starting, between buffer reads and before renaming, and deletes the partial file if the task is
 * gone.
 */
package com.teltafen.tv.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.util.DataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the download tasks and downloads them one at a time to getFilesDir()/md5(url).apk. A
 * finished download opens the package installer.
 */
public class AppDownloadManager {
	private static final String TAG = "AppDownloadManager";
	private static AppDownloadManager instance;
	/**
	 * Copy-on-write because the main thread adds and removes tasks while the worker checks
	 * membership and other callers iterate.
	 */
	private final List<TaskInfo> tasks = new CopyOnWriteArrayList<TaskInfo>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AppDownloadManager getInstance() {
		if (instance == null)
			instance = new AppDownloadManager();
		return instance;
	}

	public List<TaskInfo> getTasks() {
		return tasks;
	}

	public void addTask(final Context context, final TaskInfo task) {
		// Listed before the job is queued, so getTaskInfoByAppId finds it at once while it is
		// still waiting.
		tasks.add(task);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Application context, so a waiting job does not keep the calling activity alive.
				download(context.getApplicationContext(), task);
			}
		});
	}

	public TaskInfo getTaskInfoByAppId(int appId) {
		for (TaskInfo task : tasks) {
			if (task.getTaskId() == appId)
				return task;
		}
		return null;
	}

	/**
	 * Stops and drops the task, and deletes what it had downloaded.
	 */
	public void delTaskById(Context context, TaskInfo task) {
		tasks.remove(task);
		// Removes only the finished file; a .part file still being written is deleted by the
		// worker once it sees the task gone.
		apkFile(context, task).delete();
	}

	private static File apkFile(Context context, TaskInfo task) {
		return new File(context.getFilesDir(), DataUtil.md5(task.getDownloadUrl()) + ".apk");
	}

	private void download(final Context context, final TaskInfo task) {
		// A task deleted while waiting in the queue is skipped here.
		if (!tasks.contains(task))
			return;
		File apk = apkFile(context, task);
		File part = new File(apk.getPath() + ".part");
		task.status = TaskInfo.STATUS_DOWNLOADING;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
			// -1 when the server sends no length; progress then stays put until the end sets it to
			// 100.
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0 && tasks.contains(task);) {
					out.write(buffer, 0, n);
					done += n;
					// E.g. 4194304 of 8388608 bytes gives 4194304 * 100 / 8388608 = 50; done is a
					// long, so the product cannot overflow.
					if (length > 0)
						task.setProgress((int) (done * 100 / length));
				}
			} finally {
				out.close();
				conn.disconnect();
			}
			// The task was deleted mid-download: drop the partial file and skip renaming and
			// installing.
			if (!tasks.contains(task)) {
				part.delete();
				return;
			}
			part.renameTo(apk);
			task.setProgress(100);
			task.status = TaskInfo.STATUS_FINISHED;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main looper through mainHandler, after status has already been
					// set to FINISHED.
					CommonUtil.installApk(task.getDownloadUrl(), context);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, task.getDownloadUrl(), e);
			// Any failure deletes the partial file and leaves the task listed as FAILED, so its
			// package still counts as queued.
			part.delete();
			task.status = TaskInfo.STATUS_FAILED;
		}
	}
}

/*
 * Finds the download task by the id extra and polls its progress every 200 ms into the bar and
 * percent text until its status is FINISHED, then closes. Cancel deletes the task through
 * delTaskById, which the worker takes as its stop signal, while going back only closes the screen.
 * onDestroy removes the pending poll so it does not run after the activity is gone.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * The progress of one download. It closes once the download has finished and the installer
 * opened; going back leaves the download running.
 */
public class AppDownloadingActivity extends Activity {
	/**
	 * Poll interval in milliseconds.
	 */
	private static final int REFRESH = 200;
	private final Handler handler = new Handler();
	private TaskInfo task;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			((ProgressBar) findViewById(R.id.app_download_progress)).setProgress(task.getProgress());
			((TextView) findViewById(R.id.app_download_info)).setText(task.getProgress() + "%");
			// Only FINISHED ends the loop; a FAILED task keeps being polled until the screen
			// closes.
			if (task.status == TaskInfo.STATUS_FINISHED)
				finish();
			else
				handler.postDelayed(this, REFRESH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is absent; ids are matched exactly, so a missing or unknown id finds
		// no task.
		task = AppDownloadManager.getInstance().getTaskInfoByAppId(getIntent().getIntExtra("id", -1));
		if (task == null) {
			// Closes before setContentView, so no layout is built for a missing task.
			finish();
			return;
		}
		setContentView(R.layout.activity_app_downloading);
		FinalBitmap.create(getApplicationContext()).display(findViewById(R.id.app_loading_icon), task.iconUrl);
		((TextView) findViewById(R.id.app_loading_title)).setText(task.getTaskName());
		findViewById(R.id.app_loading_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDownloadManager.getInstance().delTaskById(getApplicationContext(), task);
				finish();
			}
		});
		findViewById(R.id.app_loading_go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// First refresh runs now so the current progress shows at once; it then reschedules
		// itself.
		refresh.run();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

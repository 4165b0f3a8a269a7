/*
 * Measures four kinds of reclaimable space on a worker thread and shows each size and their sum. A
 * press of the clear button frees them and adds the sum to a running total kept in shared
 * preferences. scan fills garbage and hands the four sizes to showTotals, which sets total. clean
 * kills background processes, deletes each entry of garbage and records total, so it relies on
 * scan and showTotals having run first.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.ProcessInfo;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds garbage (running apps' memory, other apps' caches, uninstalled apps' leftovers, .tmp and
 * .log files), totals it, and cleans it; the total cleaned so far is kept.
 */
public class ToolsGabageClear extends Activity {
	private static final String PREFS = "setting";
	private static final String HISTORY = "gc_history";
	/**
	 * Cache folders, leftover folders and .tmp/.log files found by scan, all deleted by clean.
	 * Memory is not in this list; clean frees it by killing processes.
	 */
	private final List<File> garbage = new ArrayList<File>();
	/**
	 * Sum of the four sizes in bytes, set by showTotals. It includes the memory size, so the
	 * amount clean records counts memory too.
	 */
	private long total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_gc);
		((TextView) findViewById(R.id.tv_option)).setText(R.string.tools_gc_scanning);
		showHistory();
		findViewById(R.id.bt_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button keeps a second press from starting another clean.
				v.setEnabled(false);
				clean();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan();
			}
		}).start();
	}

	private void scan() {
		long memory = 0;
		for (ProcessInfo process : SystemUtil.queryAllRunningAppInfo(this))
			memory += process.getMemory() * 1024L;
		List<File> caches = new ArrayList<File>();
		List<File> leftovers = new ArrayList<File>();
		File appData = new File(Environment.getExternalStorageDirectory(), "Android/data");
		File[] folders = appData.listFiles();
		if (folders != null)
			for (File folder : folders) {
				// A folder under Android/data whose name is not an installed package counts whole
				// as a leftover. For an installed app other than this one, only its cache
				// subfolder counts.
				if (!CommonUtil.isAppInstalled(this, folder.getName()))
					leftovers.add(folder);
				else if (!folder.getName().equals(getPackageName()) && new File(folder, "cache").exists())
					caches.add(new File(folder, "cache"));
			}
		List<File> others = SystemUtil.findFiles(Environment.getExternalStorageDirectory(), new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName().toLowerCase();
				// Files under Android/data are left out here; that tree is judged only through the
				// folder rules above.
				return !file.getPath().startsWith(appData.getPath()) && (name.endsWith(".tmp") || name.endsWith(".log"));
			}
		}, new ArrayList<File>());
		// The order matters: showTotals pairs indexes 0 to 3 with the memory, cache, uninstalled
		// and other views.
		final long[] sizes = { memory, size(caches), size(leftovers), size(others) };
		garbage.addAll(caches);
		garbage.addAll(leftovers);
		garbage.addAll(others);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showTotals(sizes);
			}
		});
	}

	private static long size(List<File> files) {
		long size = 0;
		for (File file : files)
			size += SystemUtil.sizeOf(file);
		return size;
	}

	private String format(long bytes) {
		return Formatter.formatFileSize(this, bytes);
	}

	private void showTotals(long[] sizes) {
		int[] views = { R.id.tv_memory, R.id.tv_gc_cache, R.id.tv_gc_uninstall, R.id.tv_gc_other };
		int[] labels = { R.string.tools_gc_memory, R.string.tools_gc_cache, R.string.tools_gc_uninstall, R.string.tools_gc_other };
		total = 0;
		for (int i = 0; i < views.length; i++) {
			((TextView) findViewById(views[i])).setText(getString(labels[i]) + format(sizes[i]));
			total += sizes[i];
		}
		findViewById(R.id.pb_searching).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_option)).setText(getString(R.string.tools_gc_clear_total) + format(total));
		findViewById(R.id.bt_clear).setVisibility(View.VISIBLE);
	}

	private void clean() {
		((TextView) findViewById(R.id.tv_option)).setText(R.string.tools_gc_cleanning);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemUtil.killRunningTask(ToolsGabageClear.this);
				for (File file : garbage)
					SystemUtil.delete(file);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
						// Adds to the stored history rather than replacing it. apply updates the
						// in-memory value at once, so showHistory below already reads the new sum.
						prefs.edit().putLong(HISTORY, prefs.getLong(HISTORY, 0) + total).apply();
						((TextView) findViewById(R.id.tv_option)).setText(getString(R.string.tools_gc_result) + format(total));
						showHistory();
					}
				});
			}
		}).start();
	}

	private void showHistory() {
		long history = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(HISTORY, 0);
		((TextView) findViewById(R.id.tv_size_history)).setText(getString(R.string.tools_gc_clear_history) + format(history));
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

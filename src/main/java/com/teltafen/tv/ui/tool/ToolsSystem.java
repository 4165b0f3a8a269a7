/*
 * Fills labelled text views, once in onCreate, with the device model, Android release, CPU name
 * and core count, free and total memory, IP address, and free and total external storage. show
 * joins a label string to its value, and size formats bytes for display.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * This device's model, Android version, CPU, memory, IP address and storage.
 */
public class ToolsSystem extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_system);
		setTitle(R.string.tools_system_title);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		StatFs storage = new StatFs(Environment.getExternalStorageDirectory().getPath());
		show(R.id.tv_device, R.string.tools_device_name, Build.MODEL);
		show(R.id.tv_version, R.string.tools_version, "Android " + Build.VERSION.RELEASE);
		show(R.id.tv_cpu, R.string.tools_cpu, cpu());
		show(R.id.tv_memory, R.string.tools_memory, size(memory.availMem) + " / " + size(memory.totalMem));
		show(R.id.tv_ip, R.string.tools_ip, SystemUtil.getIpAddress());
		show(R.id.tv_space, R.string.tools_space, size(storage.getAvailableBytes()) + " / " + size(storage.getTotalBytes()));
	}

	private String size(long bytes) {
		return Formatter.formatFileSize(this, bytes);
	}

	private void show(int view, int label, String value) {
		((TextView) findViewById(view)).setText(getString(label) + value);
	}

	/** The processor's name as /proc/cpuinfo gives it, with the number of cores. */
	private static String cpu() {
		String name = "";
		int cores = 0;
		// Each core has its own processor line, so counting those lines gives the core count. The
		// first model name, Hardware or Processor line gives the name. Keys are compared case by
		// case, so processor and Processor are told apart.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			for (String line; (line = reader.readLine()) != null;) {
				// For a line processor : 3, the text before the colon trims to processor.
				String key = line.split(":")[0].trim();
				if (key.equals("processor"))
					cores++;
				else if (name.isEmpty() && (key.equals("model name") || key.equals("Hardware") || key.equals("Processor")))
					name = line.substring(line.indexOf(':') + 1).trim();
			}
		} catch (IOException e) {
			// If /proc/cpuinfo cannot be read, whatever was gathered so far is used; with nothing
			// read, the result is an empty name followed by x0.
			e.printStackTrace();
		}
		return name + " x" + cores;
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

/*
 * Lists the files ending in .apk, in any letter case, under external storage, one row each with
 * the icon, label and version read from the archive. A worker thread searches through
 * SystemUtil.findFiles and hands the list to show on the UI thread. ToolsBigFileManage.bindRow
 * then fills each row's size and path, wires its install and delete buttons, and adds it to the
 * list.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The apk files on external storage: each can be installed or deleted.
 */
public class ToolsApkManage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_apk);
		((TextView) findViewById(R.id.tv_option)).setText(R.string.tools_apk_searching);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Walking all of external storage can be slow, so it runs off the UI thread. Only
				// regular files are taken, so a folder named like x.apk is still entered and
				// searched.
				final List<File> apks = SystemUtil.findFiles(Environment.getExternalStorageDirectory(), new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile() && file.getName().toLowerCase().endsWith(".apk");
					}
				}, new ArrayList<File>());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(apks);
					}
				});
			}
		}).start();
	}

	private void show(List<File> apks) {
		findViewById(R.id.pb_searching).setVisibility(View.GONE);
		TextView option = (TextView) findViewById(R.id.tv_option);
		// The same text view said searching until now; it stays visible, with the no-apk text,
		// only when nothing was found.
		option.setVisibility(apks.isEmpty() ? View.VISIBLE : View.GONE);
		option.setText(R.string.tools_apk_noapk);
		ViewGroup list = (ViewGroup) findViewById(R.id.lv_apklist);
		PackageManager pm = getPackageManager();
		for (File apk : apks) {
			View row = LayoutInflater.from(this).inflate(R.layout.tools_apk_item, list, false);
			// Parses the archive without installing it. This is null when the file cannot be read
			// as a package; the row then keeps the file name, the layout's own icon and no
			// version.
			PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
			String name = apk.getName();
			if (info != null) {
				// Pointing both source paths at the archive lets loadIcon and loadLabel read
				// resources from a file that is not installed.
				info.applicationInfo.sourceDir = apk.getPath();
				info.applicationInfo.publicSourceDir = apk.getPath();
				((ImageView) row.findViewById(R.id.iv_icon)).setImageDrawable(info.applicationInfo.loadIcon(pm));
				name = info.applicationInfo.loadLabel(pm).toString();
				((TextView) row.findViewById(R.id.tv_version)).setText(info.versionName);
			}
			((TextView) row.findViewById(R.id.tv_name)).setText(name);
			ToolsBigFileManage.bindRow(this, list, row, apk, "application/vnd.android.package-archive");
		}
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

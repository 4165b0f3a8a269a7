/*
 * Shows this app's label from its ApplicationInfo and its versionName from the package manager; if
 * the lookup fails, the version view keeps its layout text and the error is only printed.
 */
package com.teltafen.tv.ui.manage;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's name and installed version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_appname)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		// NameNotFoundException is checked, so it must be caught even for the app's own package.
		try {
			((TextView) findViewById(R.id.tv_version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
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

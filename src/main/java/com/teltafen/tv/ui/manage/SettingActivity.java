/*
 * Stores one boolean, update_tips in the private setting preferences, which counts as on until
 * first written. The button flips it and shows opened or closed, and isUpdateTipsOn is what the
 * home screen reads at start-up.
 */
package com.teltafen.tv.ui.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltafen.tv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * One switch: whether the start checks for a new version of this app.
 */
public class SettingActivity extends Activity {
	private static final String PREFS = "setting";
	private static final String UPDATE_TIPS = "update_tips";

	public static boolean isUpdateTipsOn(Context context) {
		// true when the key was never written, so update checks are on for a fresh install.
		return context.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(UPDATE_TIPS, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_setting);
		setTitle(R.string.manage_setting_title);
		final Button updateSwitch = (Button) findViewById(R.id.app_update_switch);
		updateSwitch.setText(isUpdateTipsOn(this) ? R.string.manage_setting_opened : R.string.manage_setting_closed);
		updateSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored value rather than a field, so each flip starts from what is
				// saved.
				boolean on = !isUpdateTipsOn(SettingActivity.this);
				// apply writes to disk in the background, but a following isUpdateTipsOn already
				// sees the new value in memory.
				getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(UPDATE_TIPS, on).apply();
				updateSwitch.setText(on ? R.string.manage_setting_opened : R.string.manage_setting_closed);
			}
		});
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

/*
 * Shows and flips one boolean stored under video_speed in the setting preferences, and isOn lets
 * other code read it. The button's background and text follow the stored value.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltafen.tv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The video speed-up switch. While it is on, SecurityService frees memory whenever another app
 * comes to the front.
 */
public class ToolsVideoSpeed extends Activity {
	private static final String PREFS = "setting";
	private static final String VIDEO_SPEED = "video_speed";

	public static boolean isOn(Context context) {
		return context.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(VIDEO_SPEED, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_video);
		final Button videoSwitch = (Button) findViewById(R.id.bt_clear);
		show(videoSwitch, isOn(this));
		videoSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value is the inverse of what is stored. apply updates the in-memory
				// value at once, so a quick second press reads it.
				boolean on = !isOn(ToolsVideoSpeed.this);
				getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(VIDEO_SPEED, on).apply();
				show(videoSwitch, on);
			}
		});
	}

	private static void show(Button videoSwitch, boolean on) {
		videoSwitch.setBackgroundResource(on ? R.drawable.tools_video_bg_open : R.drawable.tools_video_bg_close);
		videoSwitch.setText(on ? R.string.manage_setting_opened : R.string.manage_setting_closed);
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

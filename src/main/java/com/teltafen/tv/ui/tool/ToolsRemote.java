package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * What the phone remote needs to reach this box: its IP address. Shown while the helper app is
 * not installed.
 */
public class ToolsRemote extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_remote);
		((TextView) findViewById(R.id.tv_ip)).setText(getString(R.string.tools_ip) + SystemUtil.getIpAddress());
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

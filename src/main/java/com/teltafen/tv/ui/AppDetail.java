/*
 * Fetches one app's record with the get_app_detail action for the app_id extra and fills the
 * detail views once the body arrives on the main thread. The install button is enabled and focused
 * only after that, because its click needs the parsed app map: it starts SecurityService if
 * needed, queues the download and opens the progress screen for the same app id. A body that fails
 * to parse leaves the views unfilled and the button as the layout defines it.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app's details, with the button that downloads and installs it.
 */
public class AppDetail extends Activity {
	/**
	 * Null until the detail request succeeds; the install click reads it.
	 */
	private HashMap<String, Object> app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		final View install = findViewById(R.id.app_install_btn);
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the service is optional for queuing, since the queue lives in
				// AppDownloadManager.
				if (SecurityService.instance == null)
					startService(new Intent(AppDetail.this, SecurityService.class));
				SecurityService.addAppInQueue(AppDetail.this, app);
				Intent intent = new Intent(AppDetail.this, AppDownloadingActivity.class);
				intent.putExtra("package", (String) app.get("package"));
				// Must equal the TaskInfo's taskId, which addAppInQueue parses from the same
				// app_id, or the progress screen finds no task and closes.
				intent.putExtra("id", Integer.parseInt(app.get("app_id").toString()));
				startActivity(intent);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "get_app_detail");
		params.put("app_id", getIntent().getStringExtra("app_id"));
		HttpCommon.getApi(HttpCommon.buildApiUrl(params), new HttpSuccessInterface() {
			@Override
			public void run(String result) {
				try {
					app = DataUtil.buildDataForShow(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				FinalBitmap.create(getApplicationContext()).display(findViewById(R.id.app_detail_icon), (String) app.get("icon_url"));
				show(R.id.app_detail_title, app.get("title"));
				show(R.id.app_detail_version_name, app.get("version_name"));
				// size is taken as a byte count, e.g. 1048576 is shown as about 1.0 MB.
				show(R.id.app_detail_size, Formatter.formatFileSize(AppDetail.this, ((Number) app.get("size")).longValue()));
				show(R.id.app_detail_download_num, app.get("download_num"));
				show(R.id.app_detail_author, app.get("author"));
				show(R.id.desc_textview, app.get("description"));
				install.setEnabled(true);
				install.requestFocus();
			}
		});
	}

	/**
	 * String.valueOf shows a missing key as the text null instead of throwing.
	 */
	private void show(int id, Object value) {
		((TextView) findViewById(id)).setText(String.valueOf(value));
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

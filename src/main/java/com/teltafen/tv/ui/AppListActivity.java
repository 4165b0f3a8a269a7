/*
 * Shows the apps of the action extra through AppPageListView, five per page, and requests the list
 * again by rank or by time when a bottom button is clicked. As the view's listener, it hides the
 * spinner and shows the page count when a list loads, shows the page number counted from one on a
 * page change, and opens AppDetail with the app's id on a click. The first order comes from the
 * rank_type extra.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.RankType;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.view.AppPageListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The apps of one list action, page by page, by rank or by time.
 */
public class AppListActivity extends Activity implements AppPageListView.AppPageListListener {
	private AppPageListView appPageListView;
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		((TextView) findViewById(R.id.app_list_title)).setText(getIntent().getCharSequenceExtra("title"));
		action = getIntent().getStringExtra("action");
		appPageListView = (AppPageListView) findViewById(R.id.app_page_container);
		appPageListView.delegate = this;
		findViewById(R.id.app_list_botton_top_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(RankType.RANK);
			}
		});
		findViewById(R.id.app_list_botton_latest_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(RankType.TIME);
			}
		});
		// The rank_type extra must be a RankType, as load calls value() on it.
		load((RankType) getIntent().getSerializableExtra("rank_type"));
	}

	private void load(RankType rankType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("rank_type", rankType.value());
		// Asks the server for five apps per page.
		params.put("per_num", "5");
		appPageListView.load(HttpCommon.buildApiUrl(params));
		// Spinner stays visible until onNewListLoaded hides it.
		findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
	}

	@Override
	public void onNewListLoaded(int pageTotal, ArrayList<HashMap<String, Object>> appList, int page) {
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		((TextView) findViewById(R.id.page_total_num)).setText(pageTotal + "");
	}

	@Override
	public void onPageChange(int fromPage, int toPage) {
		((TextView) findViewById(R.id.page_num)).setText((toPage + 1) + "");
	}

	@Override
	public void onAppClick(int page, int position, HashMap<String, Object> app) {
		Intent intent = new Intent(this, AppDetail.class);
		intent.putExtra("app_id", app.get("app_id").toString());
		startActivity(intent);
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

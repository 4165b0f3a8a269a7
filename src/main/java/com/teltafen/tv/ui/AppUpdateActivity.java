/*
 * Collects installed non-system packages other than this app, sends their names with the
 * get_update_list action, and lists each returned app whose version_code is higher than the
 * installed one. A tile click or the update-all button queues downloads through SecurityService,
 * starting it if needed, and marks the tile as updating. The number of updates found is stored in
 * MainActivity.updateListSize.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed apps that the store has newer versions of; each can be updated, or all at once.
 */
public class AppUpdateActivity extends Activity {
	/**
	 * Kept in the order tiles are added to the list container; update-all pairs app i with child
	 * i.
	 */
	private final ArrayList<HashMap<String, Object>> updates = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		final HashMap<String, PackageInfo> installed = new HashMap<String, PackageInfo>();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			// Apps with FLAG_SYSTEM and this store itself are left out.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName()))
				installed.put(info.packageName, info);
		}
		findViewById(R.id.update_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup list = (ViewGroup) findViewById(R.id.app_list_container_update);
				// An app already queued from its own tile is skipped by addAppInQueue's package
				// check, though its status text is set again.
				for (int i = 0; i < updates.size(); i++)
					queue(updates.get(i), list.getChildAt(i));
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "get_update_list");
		// Package names joined by commas, e.g. a,b,c, sent unencoded.
		params.put("packages", TextUtils.join(",", installed.keySet()));
		HttpCommon.getApi(HttpCommon.buildApiUrl(params), new HttpSuccessInterface() {
			@Override
			public void run(String result) {
				findViewById(R.id.pb_loading).setVisibility(View.GONE);
				try {
					JSONArray list = new JSONObject(result).getJSONArray("data_list");
					for (int i = 0; i < list.length(); i++) {
						HashMap<String, Object> app = DataUtil.buildDataForShow(list.getJSONObject(i));
						PackageInfo info = installed.get(app.get("package"));
						// Only a strictly higher code counts, e.g. server 12 over installed 11;
						// equal codes and returned packages not installed here are skipped.
						if (info != null && ((Number) app.get("version_code")).intValue() > info.versionCode)
							show(app, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set even when parsing stops partway, so it counts the tiles shown up to that
				// point.
				MainActivity.updateListSize = updates.size();
				// The no-updates tip shows only when nothing was listed.
				findViewById(R.id.update_tips).setVisibility(updates.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void show(final HashMap<String, Object> app, PackageInfo info) {
		updates.add(app);
		ViewGroup list = (ViewGroup) findViewById(R.id.app_list_container_update);
		final View tile = LayoutInflater.from(this).inflate(R.layout.app_update_box, list, false);
		FinalBitmap.create(getApplicationContext()).display(tile.findViewById(R.id.app_icon), (String) app.get("icon_url"));
		((TextView) tile.findViewById(R.id.app_title)).setText((String) app.get("title"));
		((TextView) tile.findViewById(R.id.app_version_change)).setText(info.versionName + " → " + app.get("version_name"));
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queue(app, tile);
			}
		});
		list.addView(tile);
	}

	private void queue(HashMap<String, Object> app, View tile) {
		if (SecurityService.instance == null)
			startService(new Intent(this, SecurityService.class));
		SecurityService.addAppInQueue(this, app);
		((TextView) tile.findViewById(R.id.app_update_status)).setText(R.string.updateing);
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

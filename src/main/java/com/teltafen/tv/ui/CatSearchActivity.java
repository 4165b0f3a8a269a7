/*
 * Shows a category picker: requests the category tree from the API, then builds one row of buttons
 * per top-level category inside a RelativeLayout, with an "all" button first and one button per
 * child category to its right. Every category button carries its numeric id as its view tag and
 * shares one click listener, which opens AppListActivity for that id and closes this screen. A
 * separate search button jumps to SearchActivity instead. The progress bar stays visible until the
 * response arrives.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.RankType;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.view.FocusToFrontButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for browsing categories; it keeps no state beyond the loading indicator.
 */
public class CatSearchActivity extends Activity {

	/**
	 * Looked up before the request starts so the response callback can hide it.
	 */
	private ProgressBar pb_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cat_search);
		findViewById(R.id.cat_search_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CatSearchActivity.this, SearchActivity.class);
				startActivity(intent);
				CatSearchActivity.this.finish();
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "get_cat_list");
		// The resulting URL asks the server for the full category list in one call.
		String api = HttpCommon.buildApiUrl(params);

		// Shared by every category button; it reads the category id from the clicked view's tag,
		// so each button must have its tag set to an id before it is clicked.
		final OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CatSearchActivity.this, AppListActivity.class);
				intent.putExtra("title", ((Button) v).getText());
				// The id is appended as an extra query parameter inside the action value, e.g. tag
				// 12 gives "get_list_by_cid_rank&cid=12".
				intent.putExtra("action", "get_list_by_cid_rank&cid=" + v.getTag());
				intent.putExtra("rank_type", RankType.RANK);
				startActivity(intent);
				CatSearchActivity.this.finish();
			}
		};
		
		this.pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		HttpCommon.getApi(api, new HttpSuccessInterface() {
			@Override
			public void run(String result) {
				// The bar is hidden whether or not the response parses.
				pb_loading.setVisibility(View.GONE);
				RelativeLayout container = (RelativeLayout) findViewById(R.id.cat_tree_container);
				try {
					// The response must be a JSON array of objects, each with "title", "id" and a
					// "child" array; a missing key throws and stops building, leaving earlier
					// buttons in place.
					JSONArray tree = new JSONArray(result);
					for (int i = 0; i < tree.length(); i++) {
						FocusToFrontButton btn = new FocusToFrontButton(CatSearchActivity.this);
						JSONObject json = (JSONObject)tree.opt(i);
						btn.setText("全部" + json.getString("title"));
						btn.setBackgroundResource(R.drawable.app_download_btn);
						container.addView(btn);
						LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.px190), (int) getResources().getDimension(R.dimen.px100));
						// Rows are stacked by row index, each 4 px closer than a full button
						// height so borders overlap; if px100 resolves to 100 px, row 2 starts at
						// 192 px.
						params.topMargin = ((int) getResources().getDimension(R.dimen.px100)-4) * i;
						btn.setLayoutParams(params);
						btn.setTextSize(CommonUtil.Px2Dp(CatSearchActivity.this, getResources().getDimension(R.dimen.px34)));
						Log.i("test", json.getInt("id")+"");
						btn.setTag(json.getInt("id"));
						btn.setOnClickListener(clickListener);
						btn.setTextColor(getResources().getColor(R.color.white));
						JSONArray child = json.getJSONArray("child");
						for (int j = 0; j < child.length(); j++) {
							LayoutParams itemParams = new LayoutParams((int) getResources().getDimension(R.dimen.px190), (int) getResources().getDimension(R.dimen.px100));
							itemParams.topMargin = ((int) getResources().getDimension(R.dimen.px100)-4) * i;
							// Children are shifted one column per index, starting at column 1
							// because column 0 holds the "all" button; if px190 is 190 px, child 0
							// sits at 186 px.
							itemParams.leftMargin = ((int)getResources().getDimension(R.dimen.px190)-4) * (j+1);
							FocusToFrontButton childBtn = new FocusToFrontButton(CatSearchActivity.this);
							JSONObject item = (JSONObject) child.opt(j);
							childBtn.setText(item.getString("title"));
							container.addView(childBtn);
							childBtn.setBackgroundResource(R.drawable.app_download_btn);
							childBtn.setFocusable(true);
							childBtn.setLayoutParams(itemParams);
							childBtn.setTag(item.getInt("id"));
							childBtn.setOnClickListener(clickListener);
							Log.i("size",getResources().getDimension(R.dimen.px34)+"");
							childBtn.setTextSize(CommonUtil.Px2Dp(CatSearchActivity.this, getResources().getDimension(R.dimen.px34)));
							childBtn.setTextColor(getResources().getColor(R.color.white));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cat_search, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics session tracking needs the resume and pause calls paired in these lifecycle
	    // methods.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPause(this);
	}

}

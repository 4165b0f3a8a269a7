/*
 * Builds a search query one key at a time from an on-screen keyboard fragment and shows paged
 * results through AppPageListView. KeyboardFragment calls myKeyPress for each key, and every
 * change re-runs the search. The list view reports back through onNewListLoaded and onPageChange,
 * which update the page labels and hide the spinner. Clicking a result opens AppDetail for that
 * app.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.view.AppPageListView;
import com.teltafen.tv.view.KeyboardFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity implements KeyboardFragment.KeyBoardListener,AppPageListView.AppPageListListener {
	
	/**
	 * Text typed so far; it starts empty and changes only through myKeyPress.
	 */
	public String keyword="";
	private AppPageListView appPageListView;
	private ProgressBar pb_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		FragmentManager fragmentManager = getFragmentManager();
		KeyboardFragment keyboardFragment = new KeyboardFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.search_keyboard, keyboardFragment);
		transaction.commit();
		appPageListView=(AppPageListView) findViewById(R.id.search_page_container);
		// Registering this activity as the delegate routes list loads, page changes and clicks
		// back here.
		appPageListView.delegate=this;
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	public void myKeyPress(String keyString) {
		// An empty key string acts as backspace: "ab" becomes "a", and on an empty keyword it
		// changes nothing.
		if(keyString.equals("")){
			if(keyword.length()>0)
				keyword=keyword.substring(0, keyword.length()-1);
		}else{
			keyword=keyword+keyString;
		}
		TextView search_input=(TextView) findViewById(R.id.search_input);
		search_input.setText(keyword);
		if(!keyword.equals("")){

			HashMap<String, String> params=new HashMap<String, String>();
			params.put("action", "search");
			// Each search asks for three results per page for the current keyword.
			params.put("per_num", "3");
			params.put("keyword", keyword);

			appPageListView.load(HttpCommon.buildApiUrl(params)); 
			pb_loading.setVisibility(View.VISIBLE);
		}else{
			// Clearing the keyword resets the labels to page 1 of 0 and empties the list instead
			// of searching.
			setPage(1);
			setTotalPage(0);
			appPageListView.reset();
			pb_loading.setVisibility(View.GONE);
		}		
	}
	
	public void setPage(int page){
		TextView search_page=(TextView) findViewById(R.id.search_page);
		search_page.setText(page+"");
	}
	
	public void setTotalPage(int page){
		// The spinner is hidden here because onNewListLoaded calls this when a result list
		// arrives.
		pb_loading.setVisibility(View.GONE);
		TextView search_total_page=(TextView) findViewById(R.id.search_total_page);
		search_total_page.setText(page+"");
	}
	
	@Override
	public void onNewListLoaded(int pageTotal,ArrayList<HashMap<String, Object>> appList,int page) {
		setTotalPage(pageTotal);
	}
	@Override
	public void onPageChange(int fromPage, int toPage) {
		// toPage counts from zero, so page index 0 is shown as 1.
		setPage(toPage+1);		
	}

	@Override
	public void onAppClick(int page, int position, HashMap<String, Object> app) {
		Intent intent=new Intent(this, AppDetail.class);
		intent.putExtra("app_id", app.get("app_id").toString());
		startActivity(intent);
		
	}

	


}

/*
 * Shows one page of a paged server list as a horizontal row of app boxes, and moves between pages
 * with the left and right keys. load starts at page 1. loadPage requests a page, turns each record
 * into a map through DataUtil, replaces the row and reports to delegate. Pages are 1-based inside,
 * but onPageChange and onAppClick receive page - 1.
 */
package com.teltafen.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.DataUtil;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a paged app list as a row of app boxes. Moving focus past the last box loads the
 * next page, past the first the previous one.
 */
public class AppPageListView extends LinearLayout {

	public interface AppPageListListener {
		void onNewListLoaded(int pageTotal, ArrayList<HashMap<String, Object>> appList, int page);

		/** Both pages are zero-based. */
		void onPageChange(int fromPage, int toPage);

		void onAppClick(int page, int position, HashMap<String, Object> app);
	}

	public AppPageListListener delegate;
	private String url;
	/** The page shown, from 1; 0 when empty. */
	private int page;
	/**
	 * The page count from the last answer; the right key stops paging once page reaches it.
	 */
	private int pageTotal;

	public AppPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Shows page 1 of the list at url. */
	public void load(String url) {
		this.url = url;
		loadPage(1, -1);
	}

	public void reset() {
		url = null;
		page = 0;
		pageTotal = 0;
		removeAllViews();
	}

	/** Loads page toPage and focuses its box at focus (-1 for none, past the end for the last). */
	private void loadPage(final int toPage, final int focus) {
		// The page number is appended with &, so url must already carry a query string.
		final String pageUrl = url + "&page=" + toPage;
		HttpCommon.getApi(pageUrl, new HttpSuccessInterface() {
			@Override
			public void run(String result) {
				// An answer to a request that a newer load replaced is dropped.
				if (!pageUrl.equals(url + "&page=" + toPage))
					return;
				try {
					JSONObject json = new JSONObject(result);
					JSONArray list = json.getJSONArray("data_list");
					ArrayList<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < list.length(); i++) {
						apps.add(DataUtil.buildDataForShow(list.getJSONObject(i)));
					}
					// The previous page is kept for onPageChange. It is 0 on the first load after
					// construction or reset, and then no page change is reported.
					int fromPage = page;
					page = toPage;
					pageTotal = json.getInt("page_total");
					show(apps, focus);
					if (delegate != null) {
						delegate.onNewListLoaded(pageTotal, apps, page);
						if (fromPage != 0)
							delegate.onPageChange(fromPage - 1, page - 1);
					}
				} catch (JSONException e) {
					Log.e("AppPageListView", result, e);
				}
			}
		});
	}

	private void show(ArrayList<HashMap<String, Object>> apps, int focus) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		FinalBitmap fb = FinalBitmap.create(getContext());
		for (int i = 0; i < apps.size(); i++) {
			final HashMap<String, Object> app = apps.get(i);
			final int position = i;
			final boolean last = i == apps.size() - 1;
			// attachToRoot is false; addView below attaches the box once its listeners are set.
			View box = inflater.inflate(R.layout.app_box, this, false);
			((TextView) box.findViewById(R.id.app_title)).setText(String.valueOf(app.get("title")));
			fb.display(box.findViewById(R.id.app_icon), (String) app.get("icon_url"));
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onAppClick(page - 1, position, app);
				}
			});
			box.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return false;
					// Right on the last box moves on only while pages remain, and focuses the
					// first box of the next page.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && last && page < pageTotal) {
						loadPage(page + 1, 0);
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0 && page > 1) {
						// Integer.MAX_VALUE asks for the last box, and show clamps it to the child
						// count, so left from page 3 lands on page 2's last box.
						loadPage(page - 1, Integer.MAX_VALUE);
						return true;
					}
					return false;
				}
			});
			addView(box);
		}
		// The -1 that load passes skips focusing, and an empty page is never focused.
		if (focus >= 0 && getChildCount() > 0)
			getChildAt(Math.min(focus, getChildCount() - 1)).requestFocus();
	}
}

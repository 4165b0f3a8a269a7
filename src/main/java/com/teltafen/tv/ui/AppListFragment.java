/*
 * Builds one page of installed-app tiles by hand in a RelativeLayout, placing tile i at column i %
 * 3 and row i / 3. setPage and setList must be called before the view is created, and the hosting
 * activity must implement OnAppListener. Each tile is passed to setFrame under its package, the
 * first tile of page 0 to setFirstApp, and focus and clicks are reported back as page and
 * position.
 */
package com.teltafen.tv.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.AppInfo;
import com.teltafen.tv.view.FocusScaleFrame;
import com.teltafen.tv.view.MarqueeText;

import java.util.ArrayList;

/**
 * One page of installed apps: up to nine tiles in a 3 x 3 grid. It reports focus and clicks to
 * its activity.
 */
public class AppListFragment extends Fragment {

	public interface OnAppListener {
		void setFrame(String packageName, FocusScaleFrame appView);

		void setFirstApp(FocusScaleFrame frame);

		void onAppFocus(int page, int position);

		void onAppClick(int page, int position);
	}

	private int page;
	private ArrayList<AppInfo> list;

	public void setPage(int page) {
		this.page = page;
	}

	public void setList(ArrayList<AppInfo> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout pageView = (RelativeLayout) inflater.inflate(R.layout.fragment_app_list, container, false);
		// The activity is cast directly, so one that does not implement OnAppListener throws
		// ClassCastException.
		final OnAppListener listener = (OnAppListener) getActivity();
		int width = (int) getResources().getDimension(R.dimen.px500);
		int height = (int) getResources().getDimension(R.dimen.px180);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			AppInfo app = list.get(i);
			final FocusScaleFrame tile = (FocusScaleFrame) inflater.inflate(R.layout.app_installed_box, pageView, false);
			((ImageView) tile.findViewById(R.id.app_icon)).setImageDrawable(app.appicon);
			final MarqueeText name = (MarqueeText) tile.findViewById(R.id.app_title);
			name.setText(app.appname);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			// 36 px gaps between columns and rows, e.g. tile 5 sits at column 2, row 1: left = 2 *
			// (width + 36), top = 1 * (height + 36).
			params.leftMargin = (width + 36) * (i % 3);
			params.topMargin = (height + 36) * (i / 3);
			tile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Only the focused tile's name scrolls; losing focus stops it.
						name.startMarquee();
						listener.onAppFocus(page, position);
					} else {
						name.stopMarquee();
					}
				}
			});
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAppClick(page, position);
				}
			});
			pageView.addView(tile, params);
			listener.setFrame(app.packagename, tile);
			// Only the first app on the first page goes to setFirstApp.
			if (page == 0 && i == 0)
				listener.setFirstApp(tile);
		}
		return pageView;
	}
}

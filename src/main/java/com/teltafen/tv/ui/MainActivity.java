/*
 * Hosts the three home pages, each a fragment implementing HomeFragmentInterface, side by side in
 * a horizontal PageScrollView, and scrolls to a page when its nav button is clicked or when focus
 * lands on a tile that carries a page number. Start-up also sets CommonUtil's context and the
 * shared image loader, starts SecurityService, opens the push list screen on top and, if the
 * setting is on, checks for a new version of this app.
 */
package com.teltafen.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import com.teltafen.tv.R;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.ui.manage.ManageFragment;
import com.teltafen.tv.ui.manage.SettingActivity;
import com.teltafen.tv.ui.tool.ToolsFragment;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.view.FocusScaleButton;
import com.teltafen.tv.view.FocusScaleFrame;
import com.teltafen.tv.view.FocusScaleLinearLayout;
import com.teltafen.tv.view.PageScrollView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * The home screen: the video, manage and tools pages side by side, one shown at a time.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Shared image loader, set in onCreate.
	 */
	public static FinalBitmap fb;
	/** How many installed apps have a newer version, as the update screen found. */
	public static int updateListSize;

	public interface HomeFragmentInterface {
		void loadData();

		void focusControl(int direction);

		void setPage(int page);

		int getPage();
	}

	/**
	 * A page's index here is the number passed to setPage and its place in the container; navIds
	 * must list the nav buttons in the same order.
	 */
	private final HomeFragmentInterface[] pages = { new VideoFragment(), new ManageFragment(), new ToolsFragment() };
	private final int[] navIds = { R.id.main_video, R.id.main_manager, R.id.main_tools };
	private PageScrollView container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.context = getApplicationContext();
		fb = FinalBitmap.create(getApplicationContext());
		setContentView(R.layout.activity_main);
		container = (PageScrollView) findViewById(R.id.main_container);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			final int page = i;
			// Each page gets its number before being added to the transaction.
			pages[i].setPage(i);
			transaction.add(R.id.main_container, (Fragment) pages[i]);
			findViewById(navIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
					pages[page].focusControl(0);
				}
			});
		}
		transaction.commit();
		findViewById(R.id.home_cat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CatSearchActivity.class));
			}
		});
		// Focus landing on a tile scrolls its page into view, so D-pad moves across pages keep the
		// focused tile on screen; other views leave the scroll alone.
		container.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				if (newFocus instanceof FocusScaleButton)
					showPage(((FocusScaleButton) newFocus).page);
				else if (newFocus instanceof FocusScaleLinearLayout)
					showPage(((FocusScaleLinearLayout) newFocus).page);
				else if (newFocus instanceof FocusScaleFrame)
					showPage(((FocusScaleFrame) newFocus).page);
			}
		});
		// Started here as well as on demand by the download screens.
		startService(new Intent(this, SecurityService.class));
		startActivity(new Intent(this, PushListActivity.class));
		if (SettingActivity.isUpdateTipsOn(this))
			CommonUtil.checkUpdate(this, false);
	}

	/** Scrolls to page and marks its nav button. */
	public void showPage(int page) {
		// Pages are one screen_width apart, e.g. page 2 scrolls to x = 2 * screen_width.
		container.smoothScrollTo(page * (int) getResources().getDimension(R.dimen.screen_width), 0);
		for (int i = 0; i < navIds.length; i++) {
			// Exactly the nav button of page is selected; a page outside 0 to 2 clears them all.
			findViewById(navIds[i]).setSelected(i == page);
		}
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

/*
 * Robolectric tests of the home screen and the screens it leads to: page switching, categories,
 * keyboard search, the recommendation list and the video page. install registers packages with the
 * shadow package manager; tests here and in other test classes use it to change what counts as
 * already installed. Each test starts from home(), reaches later screens with follow, and waits
 * for asynchronously loaded content before asserting on texts, intent extras and focus.
 */
package com.teltafen.tv;

import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.texts;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.entity.RankType;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.AppDetail;
import com.teltafen.tv.ui.AppListActivity;
import com.teltafen.tv.ui.CatSearchActivity;
import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.ui.PushListActivity;
import com.teltafen.tv.ui.SearchActivity;
import com.teltafen.tv.ui.manage.VersionUpdateActivity;
import com.teltafen.tv.view.PageScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Each package gets versionCode 1 and versionName "1.0", plus an ApplicationInfo whose package
	 * name and name are both the package string.
	 */
	static void install(String... packages) {
		for (String pkg : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 1;
			info.versionName = "1.0";
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.name = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	@Test
	public void startShowsThreePagesAndNavSwitchesThem() throws Exception {
		MainActivity main = home();
		List<String> shown = texts(main.getWindow().getDecorView());
		assertTrue(shown.containsAll(List.of("影音排行", "卸载应用", "清理加速")));
		// Starting home launches two screens in this order: the version update screen first, then
		// the recommendation list.
		assertEquals(VersionUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PushListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		PageScrollView pages = main.findViewById(R.id.main_container);
		main.findViewById(R.id.main_tools).performClick();
		// The scroll targets assume pages 1920 pixels wide: the tools tab scrolls to 2 × 1920 =
		// 3840 and focuses fb_flush, and the manager tab scrolls to 1920 and focuses fb_uninstall.
		waitFor(() -> pages.getScrollX() == 2 * 1920);
		assertTrue(main.findViewById(R.id.fb_flush).isFocused());
		main.findViewById(R.id.main_manager).performClick();
		waitFor(() -> pages.getScrollX() == 1920);
		assertTrue(main.findViewById(R.id.fb_uninstall).isFocused());
		// A focused tile brings its own page.
		main.findViewById(R.id.video_board).requestFocus();
		waitFor(() -> pages.getScrollX() == 0);
	}

	@Test
	public void categoriesOpenTheirAppList() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_cat).performClick();
		CatSearchActivity cats = follow(main, CatSearchActivity.class);
		ViewGroup tree = cats.findViewById(R.id.cat_tree_container);
		// The tree holds 11 category buttons, the first labelled 全部影音; the live button is found by
		// its label because its position is not asserted.
		waitFor(() -> tree.getChildCount() == 11);
		Button live = null;
		for (int i = 0; i < tree.getChildCount(); i++)
			if (((Button) tree.getChildAt(i)).getText().equals("电视直播"))
				live = (Button) tree.getChildAt(i);
		assertEquals("全部影音", ((Button) tree.getChildAt(0)).getText());
		live.performClick();
		Intent list = shadowOf(cats).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
		// The chosen category becomes the list action with its cid, 21 here, and rank type RANK,
		// and the category screen finishes after launching it.
		assertEquals("get_list_by_cid_rank&cid=21", list.getStringExtra("action"));
		assertEquals(RankType.RANK, list.getSerializableExtra("rank_type"));
		assertTrue(cats.isFinishing());
	}

	/**
	 * Digits sit on the right keyboard and every other key on the left; each button on that side
	 * whose text equals key is clicked, so an empty key clicks every button with an empty label.
	 */
	private static void key(SearchActivity search, String key) {
		ViewGroup keys = search.findViewById(key.matches("[0-9]") ? R.id.keyboard_right_container : R.id.keyboard_left_container);
		for (int i = 0; i < keys.getChildCount(); i++)
			if (((Button) keys.getChildAt(i)).getText().toString().equals(key))
				keys.getChildAt(i).performClick();
	}

	@Test
	public void keywordSearchPagesThroughResultsAndOpensDetail() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_cat).performClick();
		CatSearchActivity cats = follow(main, CatSearchActivity.class);
		cats.findViewById(R.id.cat_search_btn).performClick();
		SearchActivity search = follow(cats, SearchActivity.class);
		ViewGroup results = search.findViewById(R.id.search_page_container);
		TextView page = search.findViewById(R.id.search_page);
		TextView total = search.findViewById(R.id.search_total_page);

		key(search, "T");
		key(search, "V");
		assertEquals("TV", ((TextView) search.findViewById(R.id.search_input)).getText().toString());
		// Typing T then V searches for TV; its three matches fit on one page, giving a total of 1.
		waitFor(() -> total.getText().toString().equals("1") && results.getChildCount() == 3);
		assertEquals(List.of("斗地主TV", "TV音乐台", "KTV点歌"), texts(results));

		// Every app's package holds "c": four pages of three.
		key(search, "");
		// The empty key and myKeyPress("") run before C is typed, and the query that follows
		// yields four pages.
		search.myKeyPress("");
		key(search, "C");
		waitFor(() -> total.getText().toString().equals("4"));
		results.getChildAt(2).requestFocus();
		// DPAD_RIGHT on the last result of a page turns to page 2 and focuses its first item;
		// DPAD_LEFT from that first item turns back and focuses the third.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor(() -> page.getText().toString().equals("2"));
		assertEquals(List.of("文件管家", "斗地主TV", "TV音乐台"), texts(results));
		assertTrue(results.getChildAt(0).isFocused());
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFor(() -> page.getText().toString().equals("1"));
		assertTrue(results.getChildAt(2).isFocused());

		results.getChildAt(0).performClick();
		// Clicking the first result of page 1 opens its detail screen with app_id 1.
		assertEquals("1", follow(search, AppDetail.class).getIntent().getStringExtra("app_id"));

		// myKeyPress with an empty string leaves no results: total 0 and no child views.
		search.myKeyPress("");
		assertEquals("0", total.getText().toString());
		assertEquals(0, results.getChildCount());
	}

	@Test
	public void recommendationsQueueNotInstalledAppsOnce() throws Exception {
		// com.hd.cinema is installed, so it is missing from the six apps listed.
		install("com.hd.cinema");
		MainActivity main = home();
		// Discards the first started activity, the version update screen, so the next one is the
		// recommendation list.
		shadowOf(main).getNextStartedActivity();
		PushListActivity push = follow(main, PushListActivity.class);
		ViewGroup list = push.findViewById(R.id.ll_push);
		waitFor(() -> list.getChildCount() == 6);
		assertEquals(List.of("星空直播", "KTV点歌", "体育直播", "Go围棋", "2048方块", "文件管家"), texts(list));

		push.findViewById(R.id.bt_install).performClick();
		// Install is clicked twice, yet each package is queued once: six tasks in list order.
		push.findViewById(R.id.bt_install).performClick();
		List<String> queued = new ArrayList<String>();
		for (TaskInfo task : AppDownloadManager.getInstance().getTasks())
			queued.add(task.getPackageName());
		assertEquals(List.of("com.star.live", "com.ktv.song", "com.sport.live", "com.go.board", "com.block.game2048",
				"com.file.keeper"), queued);
		assertTrue(SecurityService.checkPackageExistInQueue("com.go.board"));
		// Before the service has started, install starts it and still queues them.
		AppDownloadManager.getInstance().getTasks().clear();
		SecurityService.instance = null;
		push.findViewById(R.id.bt_install).performClick();
		assertEquals(SecurityService.class.getName(), shadowOf(push).getNextStartedService().getComponent().getClassName());
		assertEquals(6, AppDownloadManager.getInstance().getTasks().size());
		// The download hint shows, and the screen finishes later rather than on the click itself.
		assertEquals(View.VISIBLE, push.findViewById(R.id.tv_download_hint).getVisibility());
		assertFalse(push.isFinishing());
		waitFor(push::isFinishing);
	}

	@Test
	public void recommendationsCloseWhenSkippedOrAllInstalled() throws Exception {
		MainActivity main = home();
		shadowOf(main).getNextStartedActivity();
		PushListActivity push = follow(main, PushListActivity.class);
		// Skip closes the list at once.
		push.findViewById(R.id.bt_jump).performClick();
		assertTrue(push.isFinishing());

		// With all eight of these packages installed there is nothing to recommend, and a new list
		// finishes by itself.
		install("com.star.live", "com.hd.cinema", "com.ktv.song", "com.sport.live", "com.go.board",
				"com.block.game2048", "com.file.keeper", "com.abc.english");
		PushListActivity empty = Robolectric.buildActivity(PushListActivity.class).setup().get();
		waitFor(empty::isFinishing);
	}

	@Test
	public void videoPageFillsAdsNotInstalledFirstAndOpensLists() throws Exception {
		install("com.hd.cinema", "com.sport.live");
		MainActivity main = home();
		// A tag on video_ad_6 marks the last ad slot as filled, after which all six tags are read.
		waitFor(() -> main.findViewById(R.id.video_ad_6).getTag() != null);
		int[] ads = { R.id.video_ad_1, R.id.video_ad_2, R.id.video_ad_3, R.id.video_ad_4, R.id.video_ad_5, R.id.video_ad_6 };
		List<Object> tags = new ArrayList<Object>();
		for (int ad : ads)
			tags.add(main.findViewById(ad).getTag());
		assertEquals(List.of("2-1", "2-4", "2-5", "2-3", "2-7", "2-2"), tags);
		main.findViewById(R.id.video_ad_2).performClick();
		assertEquals("4", follow(main, AppDetail.class).getIntent().getStringExtra("app_id"));

		main.findViewById(R.id.video_new).performClick();
		Intent latest = shadowOf(main).getNextStartedActivity();
		// The newest tile lists by time with action get_va_list_by_rank, while a category tile
		// such as music lists by its cid, 24 here.
		assertEquals("get_va_list_by_rank", latest.getStringExtra("action"));
		assertEquals(RankType.TIME, latest.getSerializableExtra("rank_type"));
		main.findViewById(R.id.video_music).performClick();
		assertEquals("get_list_by_cid_rank&cid=24", shadowOf(main).getNextStartedActivity().getStringExtra("action"));
	}
}

/*
 * Drives the store screens in Robolectric against the local store server and checks what they
 * show. Each test begins with home(), which starts the server, empties the download manager's task
 * list and builds the service and launcher activity. Clicks record intents, and follow() builds
 * the activity that a click started. The screens load their data asynchronously, so waitFor() runs
 * the main looper until the expected view state appears. The singleton download manager and the
 * static MainActivity.updateListSize carry state between tests, so the update test sets the count
 * back to zero.
 */
package com.teltafen.tv;

import static com.teltafen.tv.TestStore.appStarted;
import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.texts;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.AppDetail;
import com.teltafen.tv.ui.AppDownloadingActivity;
import com.teltafen.tv.ui.AppListActivity;
import com.teltafen.tv.ui.AppUpdateActivity;
import com.teltafen.tv.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Casts without a check: an id that is not a TextView throws ClassCastException, and an id
	 * missing from the layout throws NullPointerException.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void appListByRankAndTimePageByPage() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.video_board).performClick();
		AppListActivity list = follow(main, AppListActivity.class);
		ViewGroup apps = list.findViewById(R.id.app_page_container);
		assertEquals("影音排行", text(list, R.id.app_list_title));
		// The list fills only after the server answers, so the test waits until the first page
		// holds its five rows.
		waitFor(() -> apps.getChildCount() == 5);
		assertEquals(List.of("星空直播", "体育直播", "HD影院", "TV音乐台", "KTV点歌"), texts(apps));
		// The server gives the page count as (apps + per_num - 1) / per_num, so the seven video
		// apps at five per page give (7 + 4) / 5 = 2.
		assertEquals("2", text(list, R.id.page_total_num));

		list.findViewById(R.id.app_list_botton_latest_btn).performClick();
		// The rows from the rank order stay until the time-ordered answer arrives, so the test
		// waits for the first title to change.
		waitFor(() -> texts(apps).get(0).equals("儿童动画"));
		assertEquals(List.of("儿童动画", "体育直播", "TV音乐台", "纪录片频道", "KTV点歌"), texts(apps));
		// DPAD_RIGHT on the last row of a page moves to the next page, which holds the remaining
		// two of the seven apps.
		apps.getChildAt(4).requestFocus();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor(() -> text(list, R.id.page_num).equals("2"));
		assertEquals(List.of("HD影院", "星空直播"), texts(apps));

		apps.getChildAt(1).performClick();
		// The second row of page 2 is the app whose id is 1, and it is passed to the detail screen
		// as a string extra.
		assertEquals("1", follow(list, AppDetail.class).getIntent().getStringExtra("app_id"));
	}

	@Test
	public void detailInstallsWithProgressAndCancelStops() throws Exception {
		MainActivity main = home();
		// The ad view gets its tag only once the ad list has loaded, so clicking it any earlier
		// would start nothing.
		waitFor(() -> main.findViewById(R.id.video_ad_2).getTag() != null);
		main.findViewById(R.id.video_ad_2).performClick();
		AppDetail detail = follow(main, AppDetail.class);
		// The install button stays disabled until the detail answer has filled in the screen.
		waitFor(() -> detail.findViewById(R.id.app_install_btn).isEnabled());
		assertEquals("星空直播", text(detail, R.id.app_detail_title));
		assertEquals("1.2", text(detail, R.id.app_detail_version_name));
		assertEquals("205 kB", text(detail, R.id.app_detail_size));
		assertEquals("9800", text(detail, R.id.app_detail_download_num));
		assertEquals("星空", text(detail, R.id.app_detail_author));
		assertEquals("电视频道直播。", text(detail, R.id.desc_textview));

		// Two clicks leave only one task, so a second click on the same app does not queue it
		// again.
		detail.findViewById(R.id.app_install_btn).performClick();
		detail.findViewById(R.id.app_install_btn).performClick();
		assertEquals(1, AppDownloadManager.getInstance().getTasks().size());
		AppDownloadingActivity downloading = follow(detail, AppDownloadingActivity.class);
		assertEquals("com.star.live", downloading.getIntent().getStringExtra("package"));
		assertEquals("星空直播", text(downloading, R.id.app_loading_title));
		// The downloading screen finishes itself when the download completes, and it shows 100% at
		// that point.
		waitFor(downloading::isFinishing);
		assertEquals("100%", text(downloading, R.id.app_download_info));
		// The package installer is started from the application context rather than from an
		// activity, so its intent is read from the application's shadow.
		Intent installer = appStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// Cancel drops the task and closes; with no task the screen closes at once.
		AppDownloadingActivity again = Robolectric.buildActivity(AppDownloadingActivity.class, downloading.getIntent()).setup().get();
		// Cancel is pressed on a second screen for the same package while the finished task is
		// still listed.
		again.findViewById(R.id.app_loading_cancel).performClick();
		assertNull(AppDownloadManager.getInstance().getTaskInfoByAppId(1));
		assertTrue(again.isFinishing());
		// A third screen finds no task for the package and closes while it is being set up.
		assertTrue(Robolectric.buildActivity(AppDownloadingActivity.class, downloading.getIntent()).setup().get().isFinishing());
	}

	@Test
	public void updateListsNewerVersionsAndQueuesEachOnce() throws Exception {
		// The update check sends the installed packages, and the server returns only the apps in
		// its data that have those packages, so the unknown package adds no row.
		HomeTest.install("com.star.live", "com.tv.music", "com.user.other");
		MainActivity main = home();
		main.findViewById(R.id.fb_update).performClick();
		AppUpdateActivity update = follow(main, AppUpdateActivity.class);
		ViewGroup list = update.findViewById(R.id.app_list_container_update);
		waitFor(() -> list.getChildCount() == 2);
		// The static count is read by other code and survives into later tests, so it is set back
		// to zero at the end.
		assertEquals(2, MainActivity.updateListSize);
		assertEquals(View.GONE, update.findViewById(R.id.update_tips).getVisibility());
		List<String> shown = texts(list);
		assertTrue(shown.containsAll(List.of("星空直播", "1.0 → 1.2", "TV音乐台", "1.0 → 2.1")));

		// Clicking one row queues that app, and update_all then queues only the other one, so each
		// package appears once.
		list.getChildAt(0).performClick();
		assertEquals(1, AppDownloadManager.getInstance().getTasks().size());
		update.findViewById(R.id.update_all).performClick();
		List<String> queued = new ArrayList<String>();
		for (TaskInfo task : AppDownloadManager.getInstance().getTasks())
			queued.add(task.getPackageName());
		assertEquals(2, queued.size());
		assertTrue(queued.containsAll(List.of("com.star.live", "com.tv.music")));
		MainActivity.updateListSize = 0;
	}

	@Test
	public void updateSaysSoWhenNothingIsNewer() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_update).performClick();
		AppUpdateActivity update = follow(main, AppUpdateActivity.class);
		// With nothing newer to list, the screen shows the tips view instead of rows.
		waitFor(() -> update.findViewById(R.id.update_tips).getVisibility() == View.VISIBLE);
		assertEquals(0, MainActivity.updateListSize);
	}
}

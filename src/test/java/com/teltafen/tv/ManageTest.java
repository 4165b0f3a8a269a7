/*
 * Robolectric tests of the manager page: its tiles, the installed-app list with uninstall, the
 * self-upgrade download, the setting that controls the start check, and the about screen. The
 * tests share static state such as MainActivity.updateListSize, SecurityService.instance and the
 * AppDownloadManager singleton, and some set back what they change. Screens are reached by
 * clicking tiles on home() and following the started activity, or are built directly with
 * Robolectric when an activity must be recreated.
 */
package com.teltafen.tv;

import static com.teltafen.tv.TestStore.appStarted;
import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.AppDownloadingActivity;
import com.teltafen.tv.ui.AppUpdateActivity;
import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.ui.PushListActivity;
import com.teltafen.tv.ui.manage.AboutActivity;
import com.teltafen.tv.ui.manage.AppInstalled;
import com.teltafen.tv.ui.manage.SettingActivity;
import com.teltafen.tv.ui.manage.VersionUpdateActivity;
import com.teltafen.tv.util.DataUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	@Test
	public void tilesReachTheirScreensAndHintsShow() throws Exception {
		// Home is built by hand here instead of with home() so the controller is kept for the
		// lifecycle steps below.
		TestStore.start();
		Robolectric.buildService(SecurityService.class).create();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.fb_uninstall).performClick();
		assertEquals(AppInstalled.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.fb_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.fb_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.fb_update).performClick();
		assertEquals(AppUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back from the update screen, the page shows its count and the newer version.
		MainActivity.updateListSize = 3;
		// The controller drives the activity through pause, stop, restart, start and resume, as
		// when a screen opened from it is closed.
		controller.pause().stop().restart().start().resume();
		TextView updates = main.findViewById(R.id.tv_update_hint);
		assertEquals("3", updates.getText().toString());
		assertEquals(View.VISIBLE, updates.getVisibility());
		waitFor(() -> main.findViewById(R.id.tv_upgrade_hint).getVisibility() == View.VISIBLE);
		// updateListSize is static, so it is set back to 0 for the tests that follow.
		MainActivity.updateListSize = 0;
	}

	@Test
	public void installedAppsInPagesOfNineUninstallAndRemove() throws Exception {
		// Ten packages fill one page of nine and a second page with one, 9 + 1.
		String[] packages = new String[10];
		for (int i = 0; i < 10; i++)
			packages[i] = "com.user.app" + i;
		HomeTest.install(packages);
		MainActivity main = home();
		main.findViewById(R.id.fb_uninstall).performClick();
		AppInstalled installed = follow(main, AppInstalled.class);
		ViewGroup pages = (ViewGroup) ((ViewGroup) installed.findViewById(R.id.app_list_container)).getChildAt(0);
		// pages is the first child of app_list_container, and the first tile of page 1 holds focus
		// once loading ends.
		waitFor(() -> pages.getChildCount() == 2 && ((ViewGroup) pages.getChildAt(0)).getChildAt(0).isFocused());
		assertEquals(9, ((ViewGroup) pages.getChildAt(0)).getChildCount());
		assertEquals(1, ((ViewGroup) pages.getChildAt(1)).getChildCount());

		((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
		Intent uninstall = shadowOf(installed).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// Clicking an app starts the system uninstall for its package URI rather than removing it
		// directly.
		assertEquals("package:com.user.app9", uninstall.getDataString());

		// The package leaves the shadow package manager before the broadcast, as it would on a
		// device.
		shadowOf(installed.getPackageManager()).removePackage("com.user.app9");
		// The system's broadcast goes to the receiver the manifest registers (Robolectric drops
		// the filter's data scheme, so it is handed over here).
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.user.app9"));
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_REMOVED))
				receiver.broadcastReceiver.onReceive(installed, removed);
		// Only the removed app's tile goes: page 2 empties while page 1 keeps its nine.
		waitFor(() -> ((ViewGroup) pages.getChildAt(1)).getChildCount() == 0);
		assertEquals(9, ((ViewGroup) pages.getChildAt(0)).getChildCount());
	}

	@Test
	public void newVersionDownloadsInstallsAndCancels() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_upgrade).performClick();
		// The upgrade check runs asynchronously, so the next activity is followed only once its
		// extras include apk_url.
		waitFor(() -> shadowOf(main).peekNextStartedActivity().getExtras().containsKey("apk_url"));
		VersionUpdateActivity update = follow(main, VersionUpdateActivity.class);
		assertEquals("1.1", ((TextView) update.findViewById(R.id.online_version)).getText().toString());
		String apkUrl = update.getIntent().getStringExtra("apk_url");
		// The download target is named by the MD5 of the apk URL and sits in the app's files
		// directory.
		File apk = new File(update.getFilesDir(), DataUtil.md5(apkUrl) + ".apk");

		// The service has not started yet: the update starts it and is still queued.
		SecurityService.instance = null;
		update.findViewById(R.id.app_update_start).performClick();
		assertEquals(SecurityService.class.getName(), shadowOf(update).getNextStartedService().getComponent().getClassName());
		Intent downloading = shadowOf(update).getNextStartedActivity();
		assertEquals(AppDownloadingActivity.class.getName(), downloading.getComponent().getClassName());
		// The self-upgrade task uses app id 0, which getTaskInfoByAppId then finds.
		assertEquals(0, downloading.getIntExtra("id", -1));
		TaskInfo task = AppDownloadManager.getInstance().getTaskInfoByAppId(0);
		assertTrue(SecurityService.checkPackageExistInQueue("com.teltafen.tv"));
		// The task must reach STATUS_FINISHED and an app start must be recorded; the finished file
		// holds 150000 bytes.
		waitFor(() -> task.status == TaskInfo.STATUS_FINISHED && appStarted() != null);
		assertTrue(apk.length() == 150000);

		// A finished download is installed at once.
		VersionUpdateActivity again = Robolectric.buildActivity(VersionUpdateActivity.class, update.getIntent()).setup().get();
		// On a new update screen the finished file for the same URL goes to the installer with
		// ACTION_VIEW instead of being downloaded again.
		again.findViewById(R.id.app_update_start).performClick();
		Intent installer = appStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());

		// Cancel drops the task and its file.
		again = Robolectric.buildActivity(VersionUpdateActivity.class, update.getIntent()).setup().get();
		again.findViewById(R.id.app_update_cancel).performClick();
		assertNull(AppDownloadManager.getInstance().getTaskInfoByAppId(0));
		assertTrue(!apk.exists() && again.isFinishing());
	}

	@Test
	public void upgradeTileSaysWhenThereIsNoNewVersion() throws Exception {
		MainActivity main = home();
		// The app's own versionCode is raised to 2 in the shadow package manager, and the upgrade
		// tile then only toasts that the version is up to date.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("com.teltafen.tv").versionCode = 2;
		main.findViewById(R.id.fb_upgrade).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingSwitchDecidesTheStartCheck() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_setting).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		TextView updateSwitch = setting.findViewById(R.id.app_update_switch);
		// The update check switch starts on (已开启), and one click turns it off (已关闭).
		assertEquals("已开启", updateSwitch.getText().toString());
		updateSwitch.performClick();
		assertEquals("已关闭", updateSwitch.getText().toString());

		TestStore.forgetStarted(main);
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> next.findViewById(R.id.video_ad_6).getTag() != null);
		// With the check off, a new home starts only the recommendation list; the version update
		// screen it otherwise starts first is absent.
		assertEquals(PushListActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(next).getNextStartedActivity());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		updateSwitch = setting.findViewById(R.id.app_update_switch);
		// A fresh settings screen reads back the off state, so the choice is stored outside the
		// activity.
		assertEquals("已关闭", updateSwitch.getText().toString());
		// Clicking again turns the check back on before the test ends.
		updateSwitch.performClick();
		home();
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_about).performClick();
		AboutActivity about = follow(main, AboutActivity.class);
		assertEquals("泰乐TV商店", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}

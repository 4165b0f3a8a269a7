package com.teltafen.tv;

import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.ui.tool.ToolsApkManage;
import com.teltafen.tv.ui.tool.ToolsBigFileManage;
import com.teltafen.tv.ui.tool.ToolsFlush;
import com.teltafen.tv.ui.tool.ToolsGabageClear;
import com.teltafen.tv.ui.tool.ToolsRemote;
import com.teltafen.tv.ui.tool.ToolsSpeed;
import com.teltafen.tv.ui.tool.ToolsSystem;
import com.teltafen.tv.ui.tool.ToolsVideoSpeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** Installs the packages and lists a running process for each. */
	static void run(String... packages) {
		HomeTest.install(packages);
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < packages.length; i++) {
			RunningAppProcessInfo process = new RunningAppProcessInfo(packages[i], 100 + i, new String[] { packages[i] });
			processes.add(process);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(processes);
	}

	private static String opened(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachButtonOpensItsTool() throws Exception {
		MainActivity main = home();
		assertEquals(ToolsFlush.class.getName(), opened(main, R.id.fb_flush));
		assertEquals(ToolsApkManage.class.getName(), opened(main, R.id.fb_apk));
		assertEquals(ToolsBigFileManage.class.getName(), opened(main, R.id.fb_bigfile));
		assertEquals(ToolsSpeed.class.getName(), opened(main, R.id.fb_speed));
		assertEquals(ToolsGabageClear.class.getName(), opened(main, R.id.fb_gc));
		assertEquals(ToolsSystem.class.getName(), opened(main, R.id.fb_system));
		assertEquals(ToolsRemote.class.getName(), opened(main, R.id.fb_remote));

		// Without other apps' processes in view, the video tool only explains why.
		TestStore.forgetStarted(main);
		main.findViewById(R.id.fb_video).performClick();
		assertEquals("当前系统不支持视频加速", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		run("com.star.live");
		assertEquals(ToolsVideoSpeed.class.getName(), opened(main, R.id.fb_video));

		// The installed helper app replaces the remote screen.
		String helper = "com.teltafen.tv_helper_server";
		HomeTest.install(helper);
		ComponentName helperMain = new ComponentName(helper, helper + ".Main");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(helperMain);
		IntentFilter launcher = new IntentFilter("android.intent.action.MAIN");
		launcher.addCategory("android.intent.category.LAUNCHER");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(helperMain, launcher);
		assertEquals(helperMain.getClassName(), opened(main, R.id.fb_remote));
	}

	@Test
	public void memoryCleanEndsRunningAppsAndShowsResult() throws Exception {
		run("com.star.live", "com.hd.cinema");
		MainActivity main = home();
		main.findViewById(R.id.fb_flush).performClick();
		ToolsFlush flush = follow(main, ToolsFlush.class);
		ViewGroup icons = flush.findViewById(R.id.rl_process_list);
		assertEquals(2, icons.getChildCount());
		TextView percent = flush.findViewById(R.id.tv_percent);
		assertTrue(percent.getText().toString().endsWith("%"));
		waitFor(flush::isFinishing);
		assertEquals(View.VISIBLE, flush.findViewById(R.id.rl_result).getVisibility());
		assertEquals("2个应用已清理", ((TextView) flush.findViewById(R.id.tv_clear_count)).getText().toString());
		ActivityManager am = (ActivityManager) flush.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.hd.cinema", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void memoryCleanWithNothingRunningClosesAtOnce() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_flush).performClick();
		ToolsFlush flush = follow(main, ToolsFlush.class);
		waitFor(flush::isFinishing);
		assertEquals(View.GONE, flush.findViewById(R.id.rl_result).getVisibility());
	}
}

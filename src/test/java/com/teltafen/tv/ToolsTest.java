/*
 * Checks the tool screens reached from the main page's buttons, using Robolectric shadows to fake
 * what the tools read from the system. run() installs packages and gives each one a running
 * process. toFront() sets the foreground task, and the memory test sets the memory figures before
 * home() builds the screens. opened() clicks a button and takes the intent that the click
 * recorded. The speed test points Config.SPEED_TEST_URL at a closed port, and the next home()
 * points it back at the server. Timer threads are counted before and after a screen is closed, to
 * check that closing the screen ends them.
 */
package com.teltafen.tv;

import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.entity.Config;
import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.ui.tool.ToolsApkManage;
import com.teltafen.tv.ui.tool.ToolsBigFileManage;
import com.teltafen.tv.ui.tool.ToolsFlush;
import com.teltafen.tv.ui.tool.ToolsGabageClear;
import com.teltafen.tv.ui.tool.ToolsRemote;
import com.teltafen.tv.ui.tool.ToolsSpeed;
import com.teltafen.tv.ui.tool.ToolsSystem;
import com.teltafen.tv.ui.tool.ToolsVideoSpeed;
import com.teltafen.tv.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.ServerSocket;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** Installs the packages and lists a running process for each. */
	static void run(String... packages) {
		HomeTest.install(packages);
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < packages.length; i++) {
			// Each package gets its own process: process ids start at 100 in argument order, and
			// the process lists only its own package.
			RunningAppProcessInfo process = new RunningAppProcessInfo(packages[i], 100 + i, new String[] { packages[i] });
			processes.add(process);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// setProcesses replaces the whole list, so each call to run() describes every running
		// process anew.
		shadowOf(am).setProcesses(processes);
	}

	/**
	 * Consumes the intent it reads, so the next call sees only what its own click started; if a
	 * click starts nothing, the null intent throws here.
	 */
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
		// The record of started intents is emptied first, so the null check below shows that this
		// click started nothing rather than reading an earlier intent.
		main.findViewById(R.id.fb_video).performClick();
		assertEquals("当前系统不支持视频加速", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// Once another app has a running process, the same button opens the video tool.
		run("com.star.live");
		assertEquals(ToolsVideoSpeed.class.getName(), opened(main, R.id.fb_video));

		// The installed helper app replaces the remote screen.
		String helper = "com.teltafen.tv_helper_server";
		HomeTest.install(helper);
		ComponentName helperMain = new ComponentName(helper, helper + ".Main");
		// The helper package needs an activity with a MAIN/LAUNCHER filter registered in the
		// package manager, so that the app can resolve a launch intent for it.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(helperMain);
		IntentFilter launcher = new IntentFilter("android.intent.action.MAIN");
		launcher.addCategory("android.intent.category.LAUNCHER");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(helperMain, launcher);
		assertEquals(helperMain.getClassName(), opened(main, R.id.fb_remote));

		// The kept page gets its backgrounds again when its view is made anew.
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment tools = fragments.findFragmentById(R.id.main_container);
		// Detaching and then attaching destroys and rebuilds the fragment's view;
		// executePendingTransactions makes each commit take effect before the next one starts.
		fragments.beginTransaction().detach(tools).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(tools).commit();
		fragments.executePendingTransactions();
		assertTrue(tools.getView().findViewById(R.id.fb_flush).getBackground() instanceof BitmapDrawable);
	}

	/** The new timer threads since before, once they had a second to end. */
	private static List<Thread> liveTimersSince(Set<Thread> before) throws Exception {
		List<Thread> live = new ArrayList<Thread>();
		// java.util.Timer names its threads "Timer-" plus a number; getAllStackTraces lists only
		// live threads, so threads that ended earlier are never seen here.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
				// Gives each new timer up to a second to end before it counts as still running.
				thread.join(1000);
				if (thread.isAlive())
					live.add(thread);
			}
		return live;
	}

	@Test
	public void memoryCleanEndsRunningAppsAndShowsResult() throws Exception {
		run("com.star.live", "com.hd.cinema");
		// A quarter of this machine's memory is free: 75 % is in use, counting down from there.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// The first line of /proc/meminfo is the total in kB, at index 1 after splitting on
			// whitespace; times 1024 gives bytes, and a quarter of that is set as free. For
			// example, 8000000 kB gives 2048000000 bytes free. This needs a Linux host.
			memory.availMem = Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024 / 4;
		}
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// The memory figures are set before home(), so the cleaning screen reads them when it
		// starts.
		shadowOf(manager).setMemoryInfo(memory);
		MainActivity main = home();
		main.findViewById(R.id.fb_flush).performClick();
		ToolsFlush flush = follow(main, ToolsFlush.class);
		ViewGroup icons = flush.findViewById(R.id.rl_process_list);
		// One icon for each of the two running processes.
		assertEquals(2, icons.getChildCount());
		TextView percent = flush.findViewById(R.id.tv_percent);
		// Removes the percent sign and spaces before parsing; the shown figure starts from 75% in
		// use and counts down, so it can never be above 75.
		assertTrue(Integer.parseInt(percent.getText().toString().replace("%", "").trim()) <= 75);
		waitFor(flush::isFinishing);
		assertEquals(View.VISIBLE, flush.findViewById(R.id.rl_result).getVisibility());
		assertEquals("2个应用已清理", ((TextView) flush.findViewById(R.id.tv_clear_count)).getText().toString());
		ActivityManager am = (ActivityManager) flush.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric's shadow remembers only the last package passed to killBackgroundProcesses,
		// so this shows that the second process was ended last.
		assertEquals("com.hd.cinema", shadowOf(am).getBackgroundPackage());

		// Back during the animation: the closed screen's timer ends with it.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Built without an intent and sent back at once, so it closes while its animation is still
		// running.
		ActivityController<ToolsFlush> back = Robolectric.buildActivity(ToolsFlush.class).setup();
		back.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.pause().stop().destroy();
		// An empty list means no new Timer thread outlived the destroyed screen.
		assertEquals(List.of(), liveTimersSince(before));
	}

	@Test
	public void memoryCleanWithNothingRunningClosesAtOnce() throws Exception {
		// Robolectric resets shadows for each test, so no processes are listed here and the screen
		// finishes without showing its result.
		MainActivity main = home();
		main.findViewById(R.id.fb_flush).performClick();
		ToolsFlush flush = follow(main, ToolsFlush.class);
		waitFor(flush::isFinishing);
		assertEquals(View.GONE, flush.findViewById(R.id.rl_result).getVisibility());
	}

	@Test
	public void systemInfoShowsThisDevice() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_system).performClick();
		ToolsSystem system = follow(main, ToolsSystem.class);
		// Robolectric supplies Build.MODEL and the release string, so the expected text comes from
		// the same constants the screen reads.
		assertEquals("设备名称：" + Build.MODEL, text(system, R.id.tv_device));
		assertEquals("系统版本：Android " + Build.VERSION.RELEASE, text(system, R.id.tv_version));
		// The processor line must end with " x" and a core count that has no leading zero.
		assertTrue(text(system, R.id.tv_cpu).matches("处理器：.* x[1-9][0-9]*"));
		assertTrue(text(system, R.id.tv_memory).startsWith("可用内存/总内存："));
		assertTrue(text(system, R.id.tv_ip).startsWith("IP地址："));
	}

	@Test
	public void netSpeedGradesTheServerAndSaysWhenItIsDown() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_speed).performClick();
		ToolsSpeed speed = follow(main, ToolsSpeed.class);
		// The result appears after the 2 MiB speed body has been downloaded from the loopback
		// server, which is fast enough to earn the top grade and a score of 100.
		waitFor(() -> speed.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
		assertEquals("网速快得难以置信", text(speed, R.id.tv_result));
		assertTrue(text(speed, R.id.tv_delay_result).matches("延迟：[0-9]+ms"));
		assertEquals("得分：100", text(speed, R.id.tv_score_result));
		assertTrue(speed.findViewById(R.id.iv_pointer).getRotation() > 0);

		int closed;
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there, so the speed download cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Config.SPEED_TEST_URL = "http://127.0.0.1:" + closed + "/speed";
		// Built directly with the changed URL; the next home() in any later test sets the URL back
		// to the server.
		ToolsSpeed down = Robolectric.buildActivity(ToolsSpeed.class).setup().get();
		waitFor(() -> down.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
		assertEquals("网络未连接", text(down, R.id.tv_result));
		// A failed download reports a speed of 0KB/s together with the not-connected text.
		assertEquals("下载速度：0KB/s", text(down, R.id.tv_speed_result));
	}

	@Test
	public void remoteShowsTheAddressToConnectTo() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.fb_remote).performClick();
		ToolsRemote remote = follow(main, ToolsRemote.class);
		// The expected address comes from the same utility the screen uses, since the real address
		// depends on the host.
		assertEquals("IP地址：" + SystemUtil.getIpAddress(), text(remote, R.id.tv_ip));
	}

	private static void toFront(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces the task list with a single task, so the given package is the only app in
		// front.
		shadowOf(am).setTasks(List.of(task));
	}

	@Test
	public void videoSpeedUpFreesMemoryWhenAnotherAppComesToFront() throws Exception {
		run("com.star.live", "com.hd.cinema");
		MainActivity main = home();
		main.findViewById(R.id.fb_video).performClick();
		ToolsVideoSpeed video = follow(main, ToolsVideoSpeed.class);
		TextView videoSwitch = video.findViewById(R.id.bt_clear);
		assertEquals("已关闭", videoSwitch.getText().toString());
		toFront("com.star.live");
		// Four seconds of looper time is enough for the tool's check to run; with the switch off,
		// nothing is freed and no toast appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(ShadowToast.getLatestToast());

		videoSwitch.performClick();
		assertEquals("已开启", videoSwitch.getText().toString());
		// With the switch on, another app coming to the front ends a background process and shows
		// a toast with the freed size.
		toFront("com.hd.cinema");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TextView freed = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_size);
		assertEquals("0 B", freed.getText().toString());
		ActivityManager am = (ActivityManager) video.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the last package ended, as recorded by Robolectric's shadow.
		assertEquals("com.hd.cinema", shadowOf(am).getBackgroundPackage());

		videoSwitch.performClick();
		// The toast from the earlier check is cleared, so a null afterwards shows that turning the
		// switch off stopped the checks.
		ShadowToast.reset();
		toFront("com.star.live");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(ShadowToast.getLatestToast());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

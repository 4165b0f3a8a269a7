package com.teltafen.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltafen.stub.StoreServer;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.entity.Config;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the store server they talk to, and waiting on the main looper. */
public class TestStore {
	private static HttpServer server;

	/** Starts the stub store server on a free port (once) and points the app at it. */
	public static String start() throws Exception {
		if (server == null)
			server = StoreServer.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Config.API_URL = base + "/api";
		Config.SPEED_TEST_URL = base + "/speed";
		return base;
	}

	/** Starts the app as Android does: the service, then the launcher activity. */
	public static MainActivity home() throws Exception {
		start();
		AppDownloadManager.getInstance().getTasks().clear();
		Robolectric.buildService(SecurityService.class).create();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start's own check for a new version answers first.
		waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName()
				.endsWith("VersionUpdateActivity"));
		return main;
	}

	/** Builds the activity that from started last, which must be a cls. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Drops the record of the activities started so far. */
	public static void forgetStarted(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
	}

	/** The intent the application started last, outside any activity. */
	public static Intent appStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The texts of the shown text views under view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}

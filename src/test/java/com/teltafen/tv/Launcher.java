/*
 * Waits until the first video ad's background is a BitmapDrawable, then prints the home texts,
 * saves target/home.png, and drains the queue of started activities, printing each one's class.
 */
package com.teltafen.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltafen.stub.StoreServer;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: run by name (see README). It serves the stub store on 127.0.0.1:8080,
 * starts the app as Android would, prints the home screen's texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		StoreServer.start(8080);
		// The service is created before the activity, so it already exists when home starts.
		Robolectric.buildService(SecurityService.class).create();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View ad = main.findViewById(R.id.video_ad_1);
		// The screenshot is taken only after this background is set, so the ad image appears in
		// it.
		TestStore.waitFor(() -> ad.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		View screen = main.getWindow().getDecorView();
		System.out.println("Home screen: " + TestStore.texts(screen));
		save(screen, "home");
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;)
			System.out.println("Started: " + next.getComponent().getShortClassName());
	}

	private static void save(View view, String name) throws Exception {
		// The bitmap takes the decor view's current size, and a zero width or height would make
		// createBitmap throw; the NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}

/*
 * Measures download speed by reading the whole speed test response on a worker thread, updating
 * the rate text and the dial after each chunk. It then shows the final rate, a score, the grade
 * from grade, the delay before the first data and the IP address. All view work is posted through
 * handler to the UI thread.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.Config;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the speed test body, turns the pointer with the rate, then shows rate, score, grade,
 * delay and IP.
 */
public class ToolsSpeed extends Activity {
	/**
	 * Created when the activity is built on the main thread, so its posts run on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_speed);
		new Thread(new Runnable() {
			@Override
			public void run() {
				measure();
			}
		}).start();
	}

	private void measure() {
		long rate = 0;
		// Stays -1 until the first chunk arrives, meaning no delay was measured; showResult then
		// prints a dash.
		long delay = -1;
		try {
			long start = System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.SPEED_TEST_URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long bytes = 0;
			// read returns -1 at the end of the body, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				if (delay < 0)
					delay = System.currentTimeMillis() - start;
				bytes += n;
				// Bytes per ms are kB/s, near enough.
				rate = bytes / Math.max(1, System.currentTimeMillis() - start);
				showRate(rate);
			}
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a timeout included, reports rate 0, which grades as disconnected. delay
			// keeps any value it already had.
			rate = 0;
		}
		final long finalRate = rate;
		final long finalDelay = delay;
		handler.post(new Runnable() {
			@Override
			public void run() {
				showResult(finalRate, finalDelay);
			}
		});
	}

	private void showRate(final long rate) {
		// Dial example: rate 99 gives log10(100) = 2, so 90 degrees; rate 9999 gives 4, so the
		// full 180.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.tv_speed)).setText(rate + "KB/s");
				// 0 to 180 degrees, on a log scale up to 10 MB/s.
				findViewById(R.id.iv_pointer).setRotation((float) Math.min(180, 180 * Math.log10(1 + rate) / 4));
			}
		});
	}

	/** The grade of a rate in kB/s. */
	static int grade(long rate) {
		// Thresholds are in kB/s: 2000 is below 2048 and grades as fluent, while 2048 and above
		// gets the top grade.
		if (rate <= 0)
			return R.string.tools_speed_disconnect;
		if (rate < 64)
			return R.string.tools_speed_music;
		if (rate < 256)
			return R.string.tools_speed_live;
		if (rate < 512)
			return R.string.tools_speed_hd;
		if (rate < 2048)
			return R.string.tools_speed_fluency;
		return R.string.tools_speed_unbelievaable;
	}

	/**
	 * The score is rate / 30, capped at 100: 2000 kB/s scores 66, and 3000 kB/s or more scores
	 * 100.
	 */
	private void showResult(long rate, long delay) {
		findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_speed_result)).setText(getString(R.string.tools_speed_result) + rate + "KB/s");
		((TextView) findViewById(R.id.tv_score_result)).setText(getString(R.string.tools_speed_score) + Math.min(100, rate / 30));
		((TextView) findViewById(R.id.tv_result)).setText(grade(rate));
		((TextView) findViewById(R.id.tv_delay_result)).setText(getString(R.string.tools_speed_delay) + (delay < 0 ? "-" : delay + "ms"));
		((TextView) findViewById(R.id.tv_ip_result)).setText(getString(R.string.tools_speed_ip) + SystemUtil.getIpAddress());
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

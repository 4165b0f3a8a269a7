/*
 * Runs a memory-cleaning screen that lays out running apps as an icon grid and kills them on a
 * background thread. At the same time it animates a used-memory percentage down to zero and then
 * back up toward an estimated after-clean value, hiding icons one at a time. A java.util.Timer
 * thread computes the numbers and posts messages to mHandler, which makes every view change on the
 * main thread. The two threads share tempProgress, clearIndex, isPlus and isClearing. When the
 * climb reaches its target with no icons left, or when no apps were found, the result screen shows
 * and the activity closes itself 1.1 seconds later.
 */
package com.teltafen.tv.ui.tool;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.ProcessInfo;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToolsFlush extends Activity {
	private final static String TAG = "ToolsFlush";
	/**
	 * Message codes handled by mHandler; init and the timer thread send them so that view changes
	 * happen on the main thread.
	 */
	private static final int START_ANIMATION = 1;
	private static final int CLEAR_UPDATE = 2;
	private static final int CLEAR_MEMORY_CHANGE = 3;
	private static final int CLEAR_MEMORY_FINISH = 4;
	private static final int SYSTEM_CLEAN = 5;
	private static final int STOP_ANIMATION = 6;

	/**
	 * Icons per grid row in showAppearAnim.
	 */
	private static final int COL = 7;

	private static final int SEARCH_SUCCESS = 0;
	/**
	 * Milliseconds used as the timer's first-tick delay and as the delay before START_ANIMATION
	 * and CLEAR_MEMORY_FINISH are delivered.
	 */
	private static final int DELAY = 700;
	private static final int SPEED = 477;

	private ImageView iv_bg;
	private ImageView iv_circle;
	private TextView tv_percent;
	private TextView tv_clear_memory;
	private TextView tv_clear_count;
	private RelativeLayout rl_process_list;
	private RelativeLayout rl_result;

	private int currentProgress;// 当前内存占用百分比
	private int leftProgress;// 清理完毕后的百分比

	private PackageManager pm;
	private boolean isClearing;
	/**
	 * True while the timer counts tempProgress down toward zero, false while it climbs back up.
	 */
	private boolean isPlus;
	private ValueAnimator rotateAnimator;

	/**
	 * Number of icons still shown: raised once per icon in showAppearAnim, lowered by each
	 * CLEAR_UPDATE, and below zero once every icon is hidden, which is what lets the timer finish.
	 */
	private int clearIndex;
	private int clearInterval;// 每清理完一个应用的间隔数字
	private int processTotalSize;
	/**
	 * Percentage being animated; the timer thread writes it and mHandler reads it for the label.
	 */
	private int tempProgress;
	private LayoutInflater mInflater;
	private int marginLeft;
	private int marginTop;
	private int rowSpace;
	private int iconSize;
	private List<ProcessInfo> processList;

	/**
	 * Milliseconds between timer ticks after the first one.
	 */
	private int period = 23;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_flush);

		pm = getPackageManager();
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_clear_memory = (TextView) findViewById(R.id.tv_clear_memory);
		tv_clear_count = (TextView) findViewById(R.id.tv_clear_count);
		rl_process_list = (RelativeLayout) findViewById(R.id.rl_process_list);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		// initValues must run after iv_circle is found, because it builds the rotation animator on
		// that view; init then relies on the animator and on isClearing being true.
		initValues();
		init();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTimer stays null when no apps were found, because playClearAnimation never ran.
		if (mTimer != null)
			mTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Makes later timer ticks do nothing before the default back handling runs.
			isClearing = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		processList = SystemUtil.queryAllRunningAppInfo(getApplicationContext());
		for (ProcessInfo process : processList) {
			// Totals the reported memory of every listed app for the after-clean estimate and the
			// result text.
			processTotalSize += process.getMemory();
			Log.e(TAG, process.getPackageName() + "--" + process.getProcessName());
		}
		long availMemory = getAvailMemory();
		long totalMemory = getTotalMemory();
		// Both values are in kB, so this is the used percentage: total 1,000,000 and available
		// 400,000 gives 100 - 40 = 60.
		currentProgress = Math.abs(100 - (int) (availMemory * 100 / totalMemory));
		// Treats the apps' memory as freed: with 100,000 more, 100 - 50 = 50.
		leftProgress = Math.abs(100 - (int) ((processTotalSize + availMemory) * 100 / totalMemory));
		// Spacing in percent between icon removals, e.g. (60 + 50) / (4 + 1) = 22; with 20 apps
		// 110 / 21 = 5, which is raised to the floor of 7.
		clearInterval = (currentProgress + leftProgress) / (processList.size() + 1);
		if(clearInterval < 7) clearInterval = 7;

		if (currentProgress < 10) {
			// A leading space keeps one-digit values the same width as two-digit ones.
			tv_percent.setText(" " + currentProgress + "%");
		} else
			tv_percent.setText(currentProgress + "%");

		// With nothing to clean, the handler goes straight to the plain end screen.
		if (processList.size() < 1) {
			mHandler.sendEmptyMessage(SYSTEM_CLEAN);
		} else {
			if (isClearing) {
				playClearAnimation();

				Message msg = mHandler.obtainMessage();
				msg.what = START_ANIMATION;
				mHandler.sendMessageDelayed(msg, DELAY);
			}
			showAppearAnim();
			// Killing runs off the main thread so the animation keeps going; failures are only
			// logged.
			new Thread() {
				@Override
				public void run() {
					try {
						SystemUtil.killRunningTask(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void initValues() {
		mInflater = LayoutInflater.from(getApplicationContext());
		marginLeft = (int) getResources().getDimension(R.dimen.px17);
		rowSpace = (int) getResources().getDimension(R.dimen.px11);
		isClearing = true;
		isPlus = false;
		processList = new ArrayList<ProcessInfo>();
		// Turns from 359 to 0 degrees every 670 ms; a repeat count of -1 makes it loop until
		// cancelled.
		rotateAnimator = ObjectAnimator.ofFloat(iv_circle, "rotation", 359, 0).setDuration(670);
		rotateAnimator.setRepeatCount(-1);
		rotateAnimator.setInterpolator(new LinearInterpolator());
	}

	/**
	 * 播放清理动画
	 */
	private void playClearAnimation() {
		tempProgress = currentProgress;
		isPlus = true;
		mTimer = new Timer();
		// The first tick runs after DELAY ms, then every period ms, on the Timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isClearing) {
					try {
						Message msg = new Message();
						msg.what = CLEAR_MEMORY_CHANGE;

						// Count-down phase: posts the value, then steps down until it reaches 0.
						if (isPlus) {
							msg.obj = tempProgress;
							mHandler.sendMessage(msg);
							tempProgress--;
							isPlus = tempProgress > 0;
						} else {
							tempProgress++;
							// Climb phase: once the value reaches leftProgress - 1 (49 for 50) it
							// ends only when every icon is gone; until then it keeps counting
							// without label updates so CLEAR_UPDATE can still fire.
							if (tempProgress >= leftProgress - 1) {
								if (clearIndex < 0){
									msg.what = CLEAR_MEMORY_FINISH;
									msg.obj = tempProgress;
									// The finish screen follows after DELAY, the spinner stops at
									// once, and cancel() stops further ticks.
									mHandler.sendMessageDelayed(msg, DELAY);
									mHandler.sendEmptyMessage(STOP_ANIMATION);
									cancel();
									return;
								}
							} else {
								msg.obj = tempProgress;
								mHandler.sendMessage(msg);
							}
						}
						
						// Fires in both phases; with clearInterval 22, icons go at 44, 22 and 0 on
						// the way down, then at 22, 44 and so on going up.
						if (tempProgress % clearInterval == 0) {
							mHandler.sendEmptyMessage(CLEAR_UPDATE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, DELAY, period);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_ANIMATION:
				rotateAnimator.start();
				break;
			case CLEAR_UPDATE:
				// clearIndex counts every listed app's icon. Decrementing first makes the last one
				// go first.
				clearIndex--;
				// After the last icon clearIndex drops to -1, so nothing more is hidden.
				if (clearIndex > -1 ) {
					removeIcon(clearIndex);
				}
				break;
			case CLEAR_MEMORY_CHANGE:
				if (tempProgress < 10)
					tv_percent.setText(" " + tempProgress + "%");
				else
					tv_percent.setText(tempProgress + "%");

				break;
			case CLEAR_MEMORY_FINISH:
			case SYSTEM_CLEAN:
				// Also stops the timer ticks from posting anything more.
				isClearing = false;

				iv_circle.setVisibility(View.GONE);
				tv_percent.setVisibility(View.GONE);
				iv_bg.setBackgroundResource(R.drawable.tools_flush_result);

				// Only a finished clean shows the freed size and app count; SYSTEM_CLEAN just
				// swaps the background.
				if (msg.what == CLEAR_MEMORY_FINISH) {
					rl_process_list.setVisibility(View.GONE);
					rl_result.setVisibility(View.VISIBLE);

					tv_clear_memory.setText(formatSize(processTotalSize));
					tv_clear_count.setText(processList.size() + getResources().getString(R.string.tools_flush_clear_count_suffix));
				}
				// Closes the screen 1100 ms after the result shows.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ToolsFlush.this.finish();
					}
				}, 1100);
				break;
			case STOP_ANIMATION:
				rotateAnimator.cancel();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * @desc 获取可用内存
	 */
	private long getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so this returns kB.
		return mi.availMem / 1024;
	}

	/**
	 * 获取手机的总内存
	 */
	private static long getTotalMemory() {
		String[] fields;
		long totalMemory = 0;
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 8192);
			// The first line is split on whitespace, e.g. "MemTotal: 2048000 kB" gives "2048000"
			// in fields[1].
			String firstLine = reader.readLine();
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}
			totalMemory = Integer.parseInt(fields[1]) * 1024L;
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Multiplying by 1024 and dividing back leaves kB; if reading throws an IOException the
		// result is 0.
		return Math.abs(totalMemory / 1024);
	}

	private void showAppearAnim() {
		// Under 8 apps the icons are larger with more top space; 8 or more use smaller icons and a
		// tighter top margin.
		if (processList.size() < 8) {
			iconSize = (int) getResources().getDimension(R.dimen.px40);
			marginTop = (int) getResources().getDimension(R.dimen.px27);
		} else {
			marginTop = (int) getResources().getDimension(R.dimen.px11);
			iconSize = (int) getResources().getDimension(R.dimen.px31);
		}

		for (int i = 0; i < processList.size(); i++) {
			ImageView iv_icon = new ImageView(getApplicationContext());
			// View ids start at 10 so removeIcon can find an icon from its list index.
			iv_icon.setId(i + 10);

			ProcessInfo proc = processList.get(i);
			Drawable icon = SystemUtil.getAppIconByPkg(pm, proc.getPackageName());
			if (icon != null) {
				iv_icon.setBackgroundDrawable(icon);
			}
			clearIndex++;

			// The first icon is pinned to the left edge.
			if (i == 0) {
				LayoutParams appLpFirst = new LayoutParams(
						iconSize, iconSize);
				appLpFirst.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				appLpFirst.setMargins(0, marginTop, 0, 0);
				rl_process_list.addView(iv_icon, appLpFirst);

			} else if (i < COL) {
				LayoutParams appLpRight = new LayoutParams(iconSize,
						iconSize);
				appLpRight.addRule(RelativeLayout.RIGHT_OF, i + 10 - 1);
				appLpRight.setMargins(marginLeft, marginTop, 0, 0);
				rl_process_list.addView(iv_icon, appLpRight);
			} else if (i == COL) {
				LayoutParams appLpRight = new LayoutParams(iconSize,
						iconSize);
				appLpRight.addRule(RelativeLayout.BELOW, i + 10 - COL);
				appLpRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				appLpRight.setMargins(0, rowSpace, 0, 0);
				rl_process_list.addView(iv_icon, appLpRight);

			}else{
				LayoutParams appLpRight = new LayoutParams(iconSize,
						iconSize);
				appLpRight.addRule(RelativeLayout.BELOW, i + 10 - COL);
				appLpRight.addRule(RelativeLayout.RIGHT_OF, i + 10 - 1);
				appLpRight.setMargins(marginLeft, rowSpace, 0, 0);
				rl_process_list.addView(iv_icon, appLpRight);
			}
		}
	}

	private void removeIcon(int clearIndex) {
		// Turns the list index back into the view id given in showAppearAnim.
		clearIndex += 10;
		try {
			// A missing view makes findViewById return null; the exception is caught and logged.
			ToolsFlush.this.findViewById(clearIndex).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatSize(int size) {
		// Under 1024 gives "7M"; otherwise, e.g. 5120 gives 5 + 7 = "12M".
		if (size < 1024)
			return 7+"M";
		else
			return (size/1024 + 7) + "M";
	}
}

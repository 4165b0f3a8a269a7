/*
 * Helpers shared across screens: converting pixels to dp, a click binding that opens the app list,
 * checks for installed packages, an update check against the server, and starting the installer on
 * a downloaded apk. checkPackageInstalled uses the static context, so that field must be set
 * before it is called.
 */
package com.teltafen.tv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.RankType;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.ui.AppListActivity;
import com.teltafen.tv.ui.manage.VersionUpdateActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	private static final String TAG = "CommonUtil";
	/** The application Context, handed over by MainActivity at start. */
	public static Context context;

	/**
	 * Divides by density and adds 0.5 before truncating, which rounds to nearest: 301 px at
	 * density 1.5 is 200.67, plus 0.5, truncated to 201.
	 */
	public static int Px2Dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A click on view opens the app list of action, ordered by rankType.
	 */
	public static void bindGoAppListEvent(final Activity activity, View view, final String title,
			final String action, final RankType rankType) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AppListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("action", action);
				intent.putExtra("rank_type", rankType);
				activity.startActivity(intent);
			}
		});
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that becomes false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkPackageInstalled(String packageName) {
		return isAppInstalled(context, packageName);
	}

	/**
	 * Asks the server for this app's newest version. A higher version code opens
	 * VersionUpdateActivity; otherwise showNoNewVersion says there is none.
	 */
	public static void checkUpdate(final Activity activity, final boolean showNoNewVersion) {
		try {
			final PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "get_product_by_package");
			params.put("package", info.packageName);
			// If the app has no meta-data, this line throws; the outer catch logs it and no
			// request is sent.
			params.put("channel", activity.getPackageManager().getApplicationInfo(info.packageName,
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL"));
			HttpCommon.getApi(HttpCommon.buildApiUrl(params), new HttpSuccessInterface() {
				@Override
				public void run(String result) {
					try {
						JSONObject product = new JSONObject(result);
						// Only a strictly higher server code opens the update screen, so an equal
						// code counts as up to date. A missing field throws JSONException, which
						// is logged with the raw answer.
						if (product.getInt("version_code") > info.versionCode) {
							Intent intent = new Intent(activity, VersionUpdateActivity.class);
							intent.putExtra("online_version", product.getString("version_name"));
							intent.putExtra("icon_url", product.getString("icon_url"));
							intent.putExtra("apk_url", product.getString("download_url"));
							intent.putExtra("update_info", product.getString("update_info"));
							activity.startActivity(intent);
						} else if (showNoNewVersion) {
							Toast.makeText(activity, R.string.manage_hint_no_new_version, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e(TAG, result, e);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "checkUpdate", e);
		}
	}

	/**
	 * Opens the package installer on the apk downloaded from apkUrl.
	 */
	public static void installApk(String apkUrl, Context context) {
		// Nothing is downloaded here: the apk is looked up in the app's files folder, named by the
		// MD5 hex of its URL plus .apk.
		File apk = new File(context.getFilesDir(), DataUtil.md5(apkUrl) + ".apk");
		// Files in the private folder cannot be read by other apps; making this one readable to
		// all lets the package installer open it.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// context may not be an activity, and starting an activity from any other context needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

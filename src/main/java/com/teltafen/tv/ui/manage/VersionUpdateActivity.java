/*
 * Shows a prompt for a new app version, filling the icon, version text and update notes from
 * extras on the launching intent. Cancelling deletes the download task that the shared download
 * manager returns for app id 0, then closes the screen. Starting either hands an APK already saved
 * under the app's files directory to the installer, or queues a new task 0 in the background
 * service and opens the download-progress screen. Umeng analytics is notified on each resume and
 * pause.
 */
package com.teltafen.tv.ui.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppDownloadManager;
import com.teltafen.tv.ui.AppDownloadingActivity;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.util.DataUtil;
import com.teltafen.tv.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class VersionUpdateActivity extends Activity {
    private AppDownloadManager manager;
    private TaskInfo taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);

        Intent intent = getIntent();
        final String online_version = intent.getStringExtra("online_version");
        final String icon_url = intent.getStringExtra("icon_url");
        final String apk_url = intent.getStringExtra("apk_url");
        final String update_info = intent.getStringExtra("update_info");

        WebImageView webImageView = (WebImageView) findViewById(R.id.app_loading_icon);
        FinalBitmap.create(getApplicationContext()).display(webImageView, icon_url);
        ((TextView) findViewById(R.id.online_version)).setText(online_version);
        ((TextView) findViewById(R.id.update_info)).setText(update_info);
        manager = AppDownloadManager.getInstance();
        // Looked up once at creation; the cancel handler uses this stored value rather than asking
        // the manager again.
        taskInfo = manager.getTaskInfoByAppId(0);
		
		findViewById(R.id.app_update_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Any exception from deleting the task is only logged, so the screen still
						// closes.
						try {
							manager.delTaskById(getApplicationContext(), taskInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				});
        findViewById(R.id.app_update_start).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file name is the md5 helper's result for the APK URL, so the same
                        // URL always maps to the same file in the private files directory.
                        final File apk = new File(getFilesDir() + "/" + DataUtil.md5(apk_url) + ".apk");
                        if (apk.exists()) {
                            CommonUtil.installApk(apk_url, getApplicationContext());
                        } else {
                            TaskInfo ti = new TaskInfo();
                            // Id 0 is the same app id the cancel path looks up and the id passed
                            // to the progress screen below.
                            ti.setTaskId(0);
                            ti.setTaskName(getResources().getString(R.string.app_name));
                            ti.setProgress(0);
                            ti.status = TaskInfo.STATUS_WAITING;
                            ti.setDownloadUrl(apk_url);
                            ti.setPackageName("com.teltafen.tv");
                            ti.iconUrl = icon_url;
                            // The service is started only when its static instance is unset; the
                            // task is then queued through the static helper in both cases.
                            if (SecurityService.instance == null)
                                startService(new Intent(VersionUpdateActivity.this, SecurityService.class));
                            SecurityService.addTaskInQueue(getApplicationContext(), ti);
                            Intent intent = new Intent(VersionUpdateActivity.this, AppDownloadingActivity.class);
                            intent.putExtra("package", "com.teltafen.tv");
                            intent.putExtra("id", ti.getTaskId());
                            startActivity(intent);
                        }
                        // Runs after both branches, so the prompt closes whether installing or
                        // downloading.
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.version_update, menu);
        // Returning false means the inflated options menu is not displayed.
        return false;
    }

}

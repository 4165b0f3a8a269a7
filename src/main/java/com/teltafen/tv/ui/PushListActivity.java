/*
 * Shows a short list of recommended apps that are not yet installed, and offers to queue them all
 * for download or to skip. onCreate wires the two buttons, then requests the recommendation list.
 * The response callback filters that list, stores it in appList and inflates one item view per app
 * into ll_push. The install button reads appList, adds each app to SecurityService's queue, shows
 * a hint and then closes the screen through mHandle after a delay. appList is set only once the
 * request succeeds, so the install action depends on that callback having run first.
 */
package com.teltafen.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.background.SecurityService;
import com.teltafen.tv.entity.TaskInfo;
import com.teltafen.tv.net.AppListDownloader;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.util.DataUtil;
import com.teltafen.tv.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushListActivity extends Activity {
	public AppListDownloader downloader=new AppListDownloader();
	private FinalBitmap fb;
	private Button bt_install;
	private LinearLayout ll_push;
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> appList;
	/**
	 * Left margin in pixels placed between item views, read from the px20 dimension; the first
	 * item gets no margin.
	 */
	private int space;
	private TextView tv_download_hint;
	/**
	 * Any message posted here closes the activity; the install click uses it to keep the hint on
	 * screen for 1300 ms before finishing.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PushListActivity.this.finish();
		};
	};
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb=FinalBitmap.create(getApplicationContext());
		setContentView(R.layout.activity_push);
		mInflater = LayoutInflater.from(getApplicationContext());
		space=(int) getResources().getDimension(R.dimen.px20);
		bt_install=(Button) findViewById(R.id.bt_install);
		tv_download_hint=(TextView) findViewById(R.id.tv_download_hint);
		bt_install.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				try {
					// Starts SecurityService when its static instance is null; the static queue
					// calls below follow at once, without waiting for the service to come up.
					if(SecurityService.instance==null)
						PushListActivity.this.startService(new Intent(PushListActivity.this,SecurityService.class));
					for (HashMap<String, Object> hashMap : appList) {
						String packageName = (String) hashMap.get("package");
						// Apps whose package is already queued are skipped, so pressing install
						// twice does not add duplicate tasks.
						if (hashMap!=null&&!SecurityService.checkPackageExistInQueue(packageName)) {
							TaskInfo ti = new TaskInfo();
							// app_id becomes the integer task id through its string form; a
							// non-numeric id throws into the catch below, which also stops the
							// remaining apps from being queued.
							ti.setTaskId(Integer.parseInt(hashMap.get("app_id").toString()));
							ti.setTaskName((String) hashMap.get("title"));
							ti.setProgress(0);
							ti.status = TaskInfo.STATUS_WAITING;
							ti.setDownloadUrl((String) hashMap
									.get("download_url"));
							ti.setPackageName(packageName);
							ti.iconUrl = (String) hashMap.get("icon_url");
							SecurityService.addTaskInQueue(getApplicationContext(), ti);
						}
					}
					tv_download_hint.setVisibility(View.VISIBLE);
					Message msg = mHandle.obtainMessage();
					msg.what = 0;
					mHandle.sendMessageDelayed(msg, 1300);
					MobclickAgent.onEvent(getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.count_push_click));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.bt_jump).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event has its own try block, so a failure there never stops
				// finish() from running.
				try {
					MobclickAgent.onEvent(getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.count_push_ignore));
				} catch (Exception e) {
				}
				finish();
			}
		});
		ll_push=(LinearLayout) findViewById(R.id.ll_push);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("action", "get_app_list_by_subject_name_id");
		params.put("name_id", "store.home.recommand");
		// Asks the API for the app list of the subject store.home.recommand; the parsing below
		// runs in the success callback.
		String api=HttpCommon.buildApiUrl(params);
		HttpCommon.getApi(api, new HttpSuccessInterface() {
			@Override
			public void run(String result) {
				try {						
					JSONObject resultJsonObject = new JSONObject(result);
					JSONArray appJsonArray = resultJsonObject
							.getJSONArray("data_list");
					ArrayList<HashMap<String, Object>> pageListDataArrayList = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < appJsonArray.length(); i++) {
						JSONObject appJson = (JSONObject) appJsonArray
								.opt(i);
						HashMap<String, Object> appData=DataUtil.buildDataForShow(appJson);
						// Installed apps are dropped. The size check runs after each item, so the
						// loop stops once six entries are collected (size 6 > 5); for example, ten
						// uninstalled apps yield six items.
						if(!CommonUtil.checkPackageInstalled((String) appData.get("package"))){
							pageListDataArrayList.add(appData);
						}
						if(pageListDataArrayList.size()>5)
							break;
					}
					// With nothing left to offer, the screen closes at once and no views are
					// built.
					if(pageListDataArrayList.size()==0){
						finish();
						return;
					}
					appList=pageListDataArrayList;
					boolean marginFlag=true;
					for (HashMap<String, Object> hashMap : appList) {
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						View item = mInflater.inflate(R.layout.push_list_item, null);
						TextView tv_title=(TextView) item.findViewById(R.id.tv_title);
						WebImageView iv_image=(WebImageView) item.findViewById(R.id.iv_image);
						tv_title.setText((String)hashMap.get("title"));
						fb.display(iv_image, (String)hashMap.get("icon_url"));
						// marginFlag is true only for the first item, so each later item is offset
						// by space from its left neighbour.
						if(marginFlag){
							marginFlag=false;
							llp.setMargins(0, 0, 0, 0);
							ll_push.addView(item,llp);
						}
						else{
							llp.setMargins(space, 0, 0, 0);
							ll_push.addView(item,llp);
						}
					}
					try {
						// Focus goes to the install button once the items are in place.
						bt_install.requestFocus();
					} catch (Exception e) {
						
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the activity stays open with no items
					// and appList unset.
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_list, menu);
		// Returning true lets the app_list menu be shown.
		return true;
	}

}

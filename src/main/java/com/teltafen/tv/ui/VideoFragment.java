/*
 * Builds the video home tab: six ad tiles filled from a server list, plus six category buttons
 * that open app lists. onCreateView inflates the layout, gives every tile and button the current
 * page value, binds the category buttons through CommonUtil and calls loadData. loadData fetches
 * the ad list once per fragment instance. Its callback assigns images, tags and click handlers to
 * the ad tiles, placing apps not yet installed before installed ones. focusControl lets the host
 * move focus into the tab.
 */
package com.teltafen.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.Config;
import com.teltafen.tv.entity.RankType;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.view.FocusScaleButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements MainActivity.HomeFragmentInterface{
	
	private View videoView;
	/**
	 * View ids of the six ad tiles in fill order; the first and last are also the focus targets in
	 * focusControl.
	 */
	private int[] ads={R.id.video_ad_1,R.id.video_ad_2,R.id.video_ad_3,R.id.video_ad_4,R.id.video_ad_5,R.id.video_ad_6};
	/**
	 * Cleared before the first request, so later loadData calls from the host do nothing.
	 */
	private boolean loadFlag=true;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		videoView = inflater.inflate(R.layout.fragment_video, container, false);
		// page is copied into each button when the view is built, so setPage must run before
		// onCreateView for the buttons to see a new value.
		for (int i = 0; i < ads.length; i++) {
			((FocusScaleButton)videoView.findViewById(ads[i])).page=page;
		}
		((FocusScaleButton)videoView.findViewById(R.id.video_board)).page=page;
		((FocusScaleButton)videoView.findViewById(R.id.video_new)).page=page;
		((FocusScaleButton)videoView.findViewById(R.id.video_live)).page=page;
		((FocusScaleButton)videoView.findViewById(R.id.video_request)).page=page;
		((FocusScaleButton)videoView.findViewById(R.id.video_special)).page=page;
		((FocusScaleButton)videoView.findViewById(R.id.video_music)).page=page;
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_board),"影音排行", "get_va_list_by_rank",RankType.RANK);
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_new),"最新影音", "get_va_list_by_rank",RankType.TIME);
		// For the category lists, the cid is appended to the action string as an extra query
		// parameter.
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_live),"电视直播", "get_list_by_cid_rank&cid="+Config.VIDEO_CAT_LIVE,RankType.RANK);
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_request),"影视点播", "get_list_by_cid_rank&cid="+Config.VIDEO_CAT_VIDEO,RankType.RANK);
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_special),"特色视频", "get_list_by_cid_rank&cid="+Config.VIDEO_CAT_SPECIAL,RankType.RANK);
		CommonUtil.bindGoAppListEvent(getActivity(), videoView.findViewById(R.id.video_music),"音乐娱乐", "get_list_by_cid_rank&cid="+Config.VIDEO_CAT_MUSIC,RankType.RANK);
		loadData();
		return videoView;
	}
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}
	
	public int page=0;
	public void setPage(int page) {
		this.page=page;
	}
	public int getPage() {
		return page;
	}
	
	@Override
	public void loadData() {
		if(loadFlag){

			Log.i("首页加载", "加载影音页");
			loadFlag=false;
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("action", "get_ad_list_by_nameid");
			params.put("name_id", "va_ad2");
			String api=HttpCommon.buildApiUrl(params);
			HttpCommon.getApi(api, new HttpSuccessInterface() {
				@Override
				public void run(String result) {
					try {
						JSONObject jsonObject=new JSONObject(result);
						JSONArray imageList = jsonObject.getJSONArray("items");
						// adNum is the smaller of six and the list size; an empty list gives 0 and
						// leaves the tiles untouched.
						int adNum=ads.length>imageList.length()?imageList.length():ads.length;
						// Tiles are filled in two passes. The first pass takes only apps not
						// installed. Reaching the last item restarts the loop at index 0 (i=-1,
						// then i++) with isRepeat set, and the second pass takes only installed
						// apps. Example: with A installed, B not installed, C installed and adNum
						// 3, B fills tile 1, the loop restarts at C, then A and C fill tiles 2 and
						// 3.
						boolean isRepeat=false;
						int count=0;
						for (int i = 0; i < imageList.length(); i++) {
							JSONObject jsonObj = imageList.getJSONObject(i);
							String pkg=jsonObj.getString("package");
							if(isRepeat ){
								if(!CommonUtil.isAppInstalled(getActivity(), pkg))
									continue;
							}else if(CommonUtil.isAppInstalled(getActivity(), pkg)){
								// An installed app at the last index is used directly only when it
								// is needed for the final free tile; otherwise the loop restarts
								// without placing it.
								if(i<imageList.length()-1)
									continue;
								else if(count<adNum-1){
									i=-1;
									isRepeat=true;
									continue;
								}
							}else{
								// An app that is not installed at the last index is still placed;
								// the restart takes effect after its tile is filled.
								if(i>=imageList.length()-1){
									i=-1;
									isRepeat=true;
								}
							}
							int adId=ads[count];
							// The tag holds the app id after a "2-" prefix; the click handler
							// reads it back from the clicked view rather than capturing jsonObj.
							videoView.findViewById(adId).setTag("2-" + jsonObj.getString("app_id"));
							FocusScaleButton focusScaleButton=((FocusScaleButton)videoView.findViewById(adId));
							MainActivity.fb.display(focusScaleButton, jsonObj.getString("image_url_v2"));
							focusScaleButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										String tag = (String) v.getTag();
										// Index 1 is the app id.
										String[] tagParts=tag.split("-");
										Intent intent=new Intent(getActivity(), AppDetail.class);
										intent.putExtra("app_id",tagParts[1]);
										getActivity().startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							count++;
							// Stops once adNum tiles have an ad.
							if(count>=adNum)
								break;
						}
					} catch (Exception e) {
						// A parse failure is only logged; tiles filled before it keep their
						// content.
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	public void focusControl(int direction) {
		// Before the view exists the call does nothing. Directions 0 and 1 focus the first tile
		// and 2 focuses the sixth; other values leave focus alone.
		if(videoView!=null)
			switch (direction) {
			case 0:
				videoView.findViewById(R.id.video_ad_1).requestFocus();
				break;
			case 1:
				videoView.findViewById(R.id.video_ad_1).requestFocus();
				break;
			case 2:
				videoView.findViewById(R.id.video_ad_6).requestFocus();
				break;

			default:
				break;
			}
	}

}

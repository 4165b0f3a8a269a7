/*
 * Shows the tools page of eight focus-scaling buttons, each of which opens one tool screen and
 * records a click event with the analytics library. onCreateView inflates the layout, copies page
 * into every button, attaches the shared click listener and calls loadData. loadData sets each
 * button image once per inflated view, using the index-paired imageIds and viewIds arrays. The
 * remote button opens an installed helper app by package name if it is present and a local screen
 * otherwise. focusControl lets the host move focus to a given button.
 */
package com.teltafen.tv.ui.tool;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.teltafen.tv.R;
import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.util.SystemUtil;
import com.teltafen.tv.view.FocusScaleButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ToolsFragment extends Fragment implements MainActivity.HomeFragmentInterface {
	/**
	 * Contract for handing a host the button that should take focus first.
	 */
	public interface HomeFragmentCreate {
		void setHomeFirstFocusButton(Button button);
	}

	private FocusScaleButton fb_flush;
	private FocusScaleButton fb_apk;
	private FocusScaleButton fb_bigfile;
	private FocusScaleButton fb_speed;
	private FocusScaleButton fb_gc;
	private FocusScaleButton fb_remote;
	private FocusScaleButton fb_system;
	private FocusScaleButton fb_video;
	private View toolsView;

	/**
	 * Copied into every button in onCreateView, so it must be set through setPage before the view
	 * is created to take effect.
	 */
	public int page;
	/**
	 * Guards loadData so the backgrounds are set only once for each inflated view.
	 */
	private boolean loadFlag = true;

	/**
	 * Paired by index with viewIds, so both arrays must keep the same order, e.g. index 5 is the
	 * video entry in each.
	 */
	private int[] imageIds = { R.drawable.tools_flush, R.drawable.tools_apk,
			R.drawable.tools_bigfile, R.drawable.tools_speed,
			R.drawable.tools_gc, R.drawable.tools_video,
			R.drawable.tools_remote, R.drawable.tools_system };
	private int[] viewIds = { R.id.fb_flush, R.id.fb_apk, R.id.fb_bigfile,
			R.id.fb_speed, R.id.fb_gc, R.id.fb_video, R.id.fb_remote,
			R.id.fb_system };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		toolsView = inflater.inflate(R.layout.fragment_tools, container, false);
		// Re-armed for each new view so loadData fills in the fresh buttons.
		loadFlag = true;
		
		fb_flush = (FocusScaleButton) toolsView.findViewById(R.id.fb_flush);
		fb_apk = (FocusScaleButton) toolsView.findViewById(R.id.fb_apk);
		fb_bigfile = (FocusScaleButton) toolsView.findViewById(R.id.fb_bigfile);
		fb_speed = (FocusScaleButton) toolsView.findViewById(R.id.fb_speed);
		fb_gc = (FocusScaleButton) toolsView.findViewById(R.id.fb_gc);
		fb_video = (FocusScaleButton) toolsView.findViewById(R.id.fb_video);
		fb_remote = (FocusScaleButton) toolsView.findViewById(R.id.fb_remote);
		fb_system = (FocusScaleButton) toolsView.findViewById(R.id.fb_system);

		fb_flush.page = page;
		fb_apk.page = page;
		fb_bigfile.page = page;
		fb_remote.page = page;
		fb_gc.page = page;
		fb_video.page = page;
		fb_speed.page = page;
		fb_system.page = page;

		fb_flush.setOnClickListener(mClickListener);
		fb_apk.setOnClickListener(mClickListener);
		fb_bigfile.setOnClickListener(mClickListener);
		fb_speed.setOnClickListener(mClickListener);
		fb_gc.setOnClickListener(mClickListener);
		fb_video.setOnClickListener(mClickListener);
		fb_remote.setOnClickListener(mClickListener);
		fb_system.setOnClickListener(mClickListener);

		loadData();

		return toolsView;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fb_flush:
				startActivity(new Intent(getActivity(), ToolsFlush.class));
				// The tool screen is already started, so an analytics failure is ignored.
				try {
					MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_flush_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_apk:
				startActivity(new Intent(getActivity(), ToolsApkManage.class));
				try {
					MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_apk_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_bigfile:
				startActivity(new Intent(getActivity(),
						ToolsBigFileManage.class));
				 try {
				 MobclickAgent.onEvent(getActivity(),
				 getActivity().getResources().getString(R.string.count_tool_bigfile_click));
				 } catch (Exception e) {
				 }
				break;
			case R.id.fb_speed:
				startActivity(new Intent(getActivity(), ToolsSpeed.class));
				try {
					MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_netspeed_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_gc:
				startActivity(new Intent(getActivity(), ToolsGabageClear.class));
				try {
				MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_gabage_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_video:
				// Opens the video tool only if the background check passes and shows a toast
				// otherwise; the click is counted either way.
				if (SystemUtil.checkBackgroundAvailable()) {
					startActivity(new Intent(getActivity(), ToolsVideoSpeed.class));
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.tools_video_speed_useless), Toast.LENGTH_LONG).show();
				}
				try {
				MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_video_speed_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_remote:
				// Prefers the installed helper app and falls back to the local remote screen.
				if(hasInstall()){
					launchApp();
				}else {
					startActivity(new Intent(getActivity(), ToolsRemote.class));
				}
				try {
				MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_remote_click));
				} catch (Exception e) {
				}
				break;
			case R.id.fb_system:
				startActivity(new Intent(getActivity(), ToolsSystem.class));
				try {
				MobclickAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.count_tool_system_click));
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	public void initAd(int rid, HashMap<String, String> adDetail) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Package checked by hasInstall and launched by launchApp.
	 */
	public static final String packageName = "com.teltafen.tv_helper_server";

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	private boolean hasInstall() {
		boolean hasInstall;
		try {
			// getPackageInfo throws NameNotFoundException for a missing package; the catch turns
			// that into false.
			PackageInfo packageInfo = getActivity().getPackageManager()
					.getPackageInfo(packageName, 0);
			hasInstall = packageInfo != null;
		} catch (Exception e) {
			hasInstall = false;
			e.printStackTrace();
		}
		return hasInstall;
	}
    
    /**
     * @Description: 启动已安装的助手应用
     */
    private void launchApp() {
        Intent intentJump = null;
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher entry; the
            // resulting startActivity failure is caught and logged.
            intentJump = getActivity().getPackageManager().getLaunchIntentForPackage(packageName); 
            startActivity(intentJump); 
        } catch (Exception e) {
        	e.printStackTrace();
        }   
    }

	@Override
	public void loadData() {
		// Only the first call for each new view sets the backgrounds; later calls do nothing.
		if(loadFlag){
			loadFlag = false;
			for (int i = 0 ; i < imageIds.length ; i ++ ){
				// Uses the same index in both arrays to pair each view with its image.
				toolsView.findViewById(viewIds[i]).setBackgroundResource(imageIds[i]);
			}
		}
		
	}

	@Override
	public void focusControl(int index) {
		// Does nothing before the view exists; index 0 focuses the flush button, 2 the speed
		// button, and any other index is ignored.
		if( toolsView != null )
			switch (index) {
			case 0:
				toolsView.findViewById(R.id.fb_flush).requestFocus();
				break;
			case 2:
				toolsView.findViewById(R.id.fb_speed).requestFocus();
				break;
			default:
				break;
			}
	}

}

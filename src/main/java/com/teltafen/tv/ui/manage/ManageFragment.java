/*
 * Builds the management page with five tiles: uninstall, update list, settings, self-upgrade check
 * and about. Clicking a tile starts the matching screen or check. Two hints are kept current. The
 * update hint shows MainActivity.updateListSize. The upgrade hint comes from comparing this
 * package's installed versionCode with the version_code returned by an API call, whose answer
 * reaches mHandler. Returning from the update screen triggers flush in onStart, which redoes both
 * hints.
 */
package com.teltafen.tv.ui.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.net.HttpCommon;
import com.teltafen.tv.net.HttpSuccessInterface;
import com.teltafen.tv.ui.AppUpdateActivity;
import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.util.CommonUtil;
import com.teltafen.tv.view.FocusScaleButton;
import com.teltafen.tv.view.FocusScaleLinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ManageFragment extends Fragment implements MainActivity.HomeFragmentInterface {
    private static final String TAG = "ManagerFragment";
    public int page;

    /**
     * Set when the update screen is opened so the next onStart refreshes the hints once and then
     * clears it.
     */
    private boolean flushFlag = false;
    /**
     * Index-matched with viewIds: loadData gives viewIds[i] the background imageIds[i].
     */
    private int[] imageIds = new int[] {
            R.drawable.manage_uninstall, R.drawable.manage_update, R.drawable.manage_setting, R.drawable.manage_upgrade, R.drawable.manage_about
    };
    private int[] viewIds = new int[] {
            R.id.fb_uninstall, R.id.fb_update, R.id.fb_setting, R.id.fb_upgrade, R.id.fb_about
    };
    /**
     * Makes loadData's setup run once per fragment instance.
     */
    private boolean loadFlag = true;
    private TextView tv_update_hint;
    private TextView tv_upgrade_hint;
    private View manageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        manageView = inflater.inflate(R.layout.fragment_manager, container, false);
        tv_update_hint = (TextView) manageView.findViewById(R.id.tv_update_hint);
        tv_upgrade_hint = (TextView) manageView.findViewById(R.id.tv_upgrade_hint);
        FocusScaleButton fb_uninstall = (FocusScaleButton) manageView
                .findViewById(R.id.fb_uninstall);
        FocusScaleLinearLayout fb_update = (FocusScaleLinearLayout) manageView
                .findViewById(R.id.fb_update);
        FocusScaleLinearLayout fb_upgrade = (FocusScaleLinearLayout) manageView
                .findViewById(R.id.fb_upgrade);
        FocusScaleLinearLayout fb_setting = (FocusScaleLinearLayout) manageView
                .findViewById(R.id.fb_setting);
        FocusScaleButton fb_about = (FocusScaleButton) manageView
                .findViewById(R.id.fb_about);
        // Tiles take the page value current at view creation, so setPage must be called before
        // this runs.
        fb_uninstall.page = page;
        fb_update.page = page;
        fb_upgrade.page = page;
        fb_setting.page = page;
        fb_about.page = page;
        fb_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageFragment.this.startActivity(new Intent(
                        ManageFragment.this.getActivity(), AppInstalled.class));
            }
        });
        fb_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flushFlag = true;
                ManageFragment.this.startActivity(new Intent(
                        ManageFragment.this.getActivity(), AppUpdateActivity.class));
            }
        });
        fb_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.checkUpdate(getActivity(), true);
            }
        });
        fb_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageFragment.this.startActivity(new Intent(
                        ManageFragment.this.getActivity(), SettingActivity.class));
            }
        });
        fb_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageFragment.this.startActivity(new Intent(
                        ManageFragment.this.getActivity(), AboutActivity.class));
            }
        });
        // The first call sets backgrounds and key listeners; later calls do nothing.
        loadData();
        return manageView;
    }

    public void initAd(int focus, HashMap<String, String> adUrl) {

    }

    @Override
    public void onStart() {
        if (flushFlag) {
            flush();
            flushFlag = false;
        }
        super.onStart();
    }

    /**
     * Exceptions are caught, so a call before the views exist, when the hint fields are null, only
     * prints a trace.
     */
    public void flush() {
        try {
            if (MainActivity.updateListSize > 0) {
                tv_update_hint.setVisibility(View.VISIBLE);
                tv_update_hint.setText(MainActivity.updateListSize + "");
            } else {
                tv_update_hint.setVisibility(View.GONE);
            }
            checkUpdate(ManageFragment.this.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPage() {
        return page;
    }

    /**
     * Message codes from the version check: 0 shows the upgrade hint, 1 hides it.
     */
    private static final int NEW_VERSION_TRUE = 0;
    private static final int NEW_VERSION_FALSE = 1;
    /**
     * Created with the fragment on that thread's looper, so the network callback's result changes
     * visibility there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_VERSION_TRUE:
                    tv_upgrade_hint.setVisibility(View.VISIBLE);
                    break;
                case NEW_VERSION_FALSE:
                    tv_upgrade_hint.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };

    // 检测线上版本
    public void checkUpdate(Context mContext) {
        String pkName = mContext.getPackageName();
        try {
            // Final so the callback can compare against it.
            final int versionCode = mContext.getPackageManager().getPackageInfo(pkName, 0).versionCode;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "get_product_by_package");
            params.put("package", pkName);
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            params.put("channel", channel);
            String api = HttpCommon.buildApiUrl(params);
            Log.i("check api", api);

            // 检测版本是否更新
            HttpCommon.getApi(api, new HttpSuccessInterface() {
                @Override
                public void run(String apiResult) {
                    try {
                        JSONObject rjson = new JSONObject(apiResult);
                        // 新版本
                        int onlineVersionCode = rjson.getInt("version_code");
                        Log.i("version", onlineVersionCode + "");
                        if (onlineVersionCode > versionCode) {
                            mHandler.sendEmptyMessage(NEW_VERSION_TRUE);
                        } else {
                            mHandler.sendEmptyMessage(NEW_VERSION_FALSE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        if (loadFlag) {
            loadFlag = false;
            for (int i = 0; i < viewIds.length; i++) {
                manageView.findViewById(viewIds[i]).setBackgroundResource(imageIds[i]);
                // Swallow down-key events on these buttons
                manageView.findViewById(viewIds[i]).setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Consumes DPAD_DOWN on both press and release, so focus cannot
                                // leave these tiles downward; other keys pass through.
                                return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
                            }
                        }
                        );
            }
        }
    }

    @Override
    public void focusControl(int resumeLocation) {
        if (manageView != null) {
            switch (resumeLocation) {
                case 0:
                    manageView.findViewById(
                            R.id.fb_uninstall
                            ).requestFocus();
                    break;
                case 1:
                    manageView.findViewById(R.id.fb_uninstall).requestFocus();
                    break;
                case 2:
                    manageView.findViewById(R.id.fb_about).requestFocus();
                    break;
                default:
                    break;
            }
        }
    }


    public interface HomeFragmentCreate {
        public void setHomeFirstFocusButton(Button button);
    }

}

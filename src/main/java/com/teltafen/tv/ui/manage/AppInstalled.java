/*
 * Lists the installed non-system apps, leaving out this app and Config.TV_CLEAN_PKG, as pages of
 * nine tiles, and clicking a tile opens the uninstall screen for its package. A worker thread
 * loads package data into appList, and appLoadedHandler then adds one AppListFragment per page on
 * the main thread. The fragments report tiles back through setFirstApp and setFrame. onAppFocus
 * scrolls the container to the focused page. When the static appRemoved is called, the installed
 * packages are scanned again and tiles whose package is gone are removed.
 */
package com.teltafen.tv.ui.manage;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltafen.tv.R;
import com.teltafen.tv.entity.AppInfo;
import com.teltafen.tv.entity.Config;
import com.teltafen.tv.ui.AppListFragment;
import com.teltafen.tv.view.FocusScaleFrame;
import com.teltafen.tv.view.PageScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists user-installed apps, minus this app and Config.TV_CLEAN_PKG, in pages of 9 tiles. Clicking
 * a tile opens the system uninstall screen for that package.
 */
public class AppInstalled extends Activity implements AppListFragment.OnAppListener {

    /**
     * Set in onCreate and cleared in onDestroy. Otherwise appRemoved does nothing.
     */
    private static AppInstalled instance;
    /**
     * Replaced wholesale by getAppList's worker thread. Removed apps leave null slots rather than
     * shifting, so index page*9+position keeps matching the tile a fragment reports.
     */
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    private Handler appLoadedHandler;
    private int currentTranslationX = 0;
    private int currentPage = 0;
    /**
     * Filled by setFrame as fragments build tiles, keyed by package name; refreshList looks up the
     * tile to detach here.
     */
    private HashMap<String, FocusScaleFrame> frameList = new HashMap<String, FocusScaleFrame>();

    /**
     * Only has an effect while an instance is live. The refresh decides removals by rescanning
     * installed packages.
     */
    public static void appRemoved(String pn) {
        if (instance != null) {
            instance.refreshList(pn);
        }
    }

    /**
     * For example, if appList holds [a, b, c] and the scan finds only a and c, then b's tile is
     * detached and unfocusable and appList becomes [a, null, c].
     */
    public void refreshList(String pn) {
        // Bound to the calling thread's looper, so the view changes in handleMessage run on the
        // thread that called refreshList.
        final Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap<String, Integer> forSearch = (HashMap<String, Integer>) msg.obj;
                for (int i = 0; i < appList.size(); i++) {
                    AppInfo ai = appList.get(i);
                    if (ai != null && forSearch.get(ai.packagename) == null) {
                        FocusScaleFrame focusScaleFrame = frameList.get(ai.packagename);
                        focusScaleFrame.setFocusable(false);
                        RelativeLayout appView = (RelativeLayout) focusScaleFrame.getParent();
                        appView.removeView(focusScaleFrame);

                        // Nulled instead of removed so later indices, and onAppClick's
                        // page*9+position arithmetic, stay aligned.
                        appList.set(i, null);
                    }
                }
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, Integer> forSearch = new HashMap<String, Integer>();

                List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // Same FLAG_SYSTEM filter as getAppList, so a listed app is absent from
                    // forSearch only when it is no longer installed.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        forSearch.put(packageInfo.packageName, 1);
                    }
                }
                Message msg = refreshHandler.obtainMessage();
                msg.obj = forSearch;
                msg.sendToTarget();
            }
        }).start();
    }

    private FocusScaleFrame firstAppFrame;
    private View pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_app_installed);

        pb_loading = findViewById(R.id.pb_loading);

        // Runs on the main thread and does nothing if no fragment has reported a first tile yet.
        final Handler focusHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (firstAppFrame != null) {
                    firstAppFrame.requestFocus();
                }
            }
        };

        appLoadedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FragmentManager fragmentManager = getFragmentManager();
                // For example, 20 apps give ceil(20/9f)=3 pages covering indices 0-8, 9-17 and
                // 18-19; the last slice is clamped to the list size.
                int pageNum = (int) Math.ceil(appList.size() / 9f);
                for (int i = 0; i < pageNum; i++) {
                    int start = i * 9;
                    int end = 0;
                    if (start + 9 > appList.size()) {
                        end = appList.size();
                    } else {
                        end = start + 9;
                    }
                    ArrayList<AppInfo> pageList = new ArrayList<AppInfo>();
                    for (int j = start; j < end; j++) {
                        pageList.add(appList.get(j));
                    }
                    AppListFragment pageFragment = new AppListFragment();
                    pageFragment.setPage(i);
                    pageFragment.setList(pageList);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.app_list_container, pageFragment);
                    // Allows the add even if the activity's state has already been saved, where a
                    // plain commit would throw.
                    transaction.commitAllowingStateLoss();
                }
                // The focus request is sent as a later message so it runs after this handler
                // returns, giving the fragments queued above a chance to call setFirstApp first.
                Thread focusCallThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message message = focusHandle.obtainMessage();
                        message.sendToTarget();
                    }
                });
                focusCallThread.start();
                if (pb_loading != null) {
                    pb_loading.setVisibility(View.GONE);
                }
            }
        };
        getAppList();

    }

    private void getAppList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Package labels and icons load off the main thread; the handler reads appList
                // only after this message arrives.
                appList = new ArrayList<AppInfo>();
                List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    AppInfo appInfo = new AppInfo();
                    appInfo.appicon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                    appInfo.appname = packageInfo.applicationInfo.loadLabel(getPackageManager())
                            .toString();
                    appInfo.packagename = packageInfo.packageName;
                    appInfo.versionName = packageInfo.versionName;
                    appInfo.versionCode = packageInfo.versionCode;
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && !appInfo.packagename.equals("com.teltafen.tv")
                            && !appInfo.packagename.equals(Config.TV_CLEAN_PKG))
                        appList.add(appInfo);
                }
                // Skips building pages for an activity that is already finishing.
                if (!isFinishing()) {
                    Message message = appLoadedHandler.obtainMessage();
                    message.sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Keeps a running offset: moving from currentPage 0 to page 2 adds 2*px1608. currentPage must
     * still hold the old page here.
     */
    private void scrollPage(int toPage) {
        int pageWidth = (int) this.getResources().getDimension(R.dimen.px1608);
        currentTranslationX += (toPage - currentPage) * pageWidth;
        PageScrollView appListContainerLayout = (PageScrollView) this
                .findViewById(R.id.app_list_container);
        appListContainerLayout.smoothScrollTo(currentTranslationX, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_installed, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public void onAppClick(int page, int position) {
        // Page 1, position 3 maps to appList index 12.
        AppInfo appInfo = appList.get(page * 9 + position);

        Uri uri = Uri.parse("package:" + appInfo.packagename);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        // If no activity handles ACTION_DELETE, the failure is only printed.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppFocus(int page, int position) {
        scrollPage(page);
        // Updated after scrollPage, which needs the previous page to compute the distance.
        currentPage = page;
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
    protected void onDestroy() {
        // Cleared only when still pointing at this activity, so a newer instance registered since
        // stays reachable.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public void setFirstApp(FocusScaleFrame frame) {
        firstAppFrame = frame;
    }

    @Override
    public void setFrame(String packageName, FocusScaleFrame appView) {
        frameList.put(packageName, appView);
    }

}

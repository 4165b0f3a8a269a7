package com.teltafen.tv.ui;

import android.app.Activity;

public class AppListActivity extends Activity {
}

package com.teltafen.tv.ui;

import android.app.Activity;

public class AppDownloadingActivity extends Activity {
}

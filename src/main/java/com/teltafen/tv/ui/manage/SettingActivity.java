package com.teltafen.tv.ui.manage;

import android.app.Activity;

public class SettingActivity extends Activity {
}

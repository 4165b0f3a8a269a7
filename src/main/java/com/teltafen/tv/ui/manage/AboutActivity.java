package com.teltafen.tv.ui.manage;

import android.app.Activity;

public class AboutActivity extends Activity {
}

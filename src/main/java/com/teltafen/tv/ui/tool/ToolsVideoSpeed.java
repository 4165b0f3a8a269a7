package com.teltafen.tv.ui.tool;

import android.app.Activity;

public class ToolsVideoSpeed extends Activity {
}

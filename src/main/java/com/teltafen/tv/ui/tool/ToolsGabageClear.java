package com.teltafen.tv.ui.tool;

import android.app.Activity;

public class ToolsGabageClear extends Activity {
}

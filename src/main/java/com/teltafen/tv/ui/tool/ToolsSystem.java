package com.teltafen.tv.ui.tool;

import android.app.Activity;

public class ToolsSystem extends Activity {
}

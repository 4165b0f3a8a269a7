package com.teltafen.tv.ui.tool;

import android.app.Activity;

public class ToolsRemote extends Activity {
}

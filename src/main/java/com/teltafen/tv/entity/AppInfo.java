package com.teltafen.tv.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the manage screens show it.
 */
public class AppInfo {
	public Drawable appicon;
	public String appname;
	public String packagename;
	public String versionName;
	public int versionCode;
}

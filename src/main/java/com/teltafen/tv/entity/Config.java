package com.teltafen.tv.entity;

/**
 * Settings of the store: the server's addresses and the ids its data uses.
 */
public class Config {
	/** Address of the store's API; tests point it at a server of their own. */
	public static String API_URL = "http://127.0.0.1:8080/api";
	/** The body the net speed tool downloads. */
	public static String SPEED_TEST_URL = "http://127.0.0.1:8080/speed";
	/** Package of the cleaning app, which the installed-app list leaves out. */
	public static final String TV_CLEAN_PKG = "com.teltafen.tvclean";
	public static final int VIDEO_CAT_LIVE = 21;
	public static final int VIDEO_CAT_VIDEO = 22;
	public static final int VIDEO_CAT_SPECIAL = 23;
	public static final int VIDEO_CAT_MUSIC = 24;
}

/*
 * Turns a server app record into a map of fixed fields, and hashes text with MD5 into lowercase
 * hex.
 */
package com.teltafen.tv.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class DataUtil {
	private static final String[] APP_FIELDS = { "app_id", "title", "package", "icon_url", "download_url",
			"version_code", "version_name", "size", "download_num", "author", "description", "cid" };

	/**
	 * The fields of an app that the screens show, as the server sent them.
	 */
	public static HashMap<String, Object> buildDataForShow(JSONObject json) {
		HashMap<String, Object> app = new HashMap<String, Object>();
		for (String field : APP_FIELDS) {
			// opt gives null for a missing field, so every APP_FIELDS key is present, some of them
			// holding null.
			app.put(field, json.opt(field));
		}
		return app;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Sixteen digest bytes, two hex digits each, give 32 characters; %02x prints a
			// negative byte as its unsigned value.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Lists the files under external storage that are larger than BIG_FILE, largest first, each with a
 * type icon chosen from its extension. A worker thread searches through SystemUtil.findFiles and
 * sorts the result, then show builds the rows on the UI thread. bindRow is shared with
 * ToolsApkManage: it fills a row's size and path, wires the open and delete buttons, and adds the
 * row to the list.
 */
package com.teltafen.tv.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltafen.tv.R;
import com.teltafen.tv.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The files on external storage over BIG_FILE bytes, largest first: each can be opened or
 * deleted.
 */
public class ToolsBigFileManage extends Activity {
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; a file must be strictly larger than this to be listed.
	 */
	static final long BIG_FILE = 10 * 1024 * 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_bigfile);
		((TextView) findViewById(R.id.tv_option)).setText(R.string.tools_bigfile_searching);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<File> files = SystemUtil.findFiles(Environment.getExternalStorageDirectory(), new FileFilter() {
					@Override
					public boolean accept(File file) {
						// Folders are never accepted, so findFiles enters every one of them.
						return file.isFile() && file.length() > BIG_FILE;
					}
				}, new ArrayList<File>());
				Collections.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Comparing b before a gives descending order, so a 30 MB file comes
						// before a 12 MB one.
						return Long.compare(b.length(), a.length());
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(files);
					}
				});
			}
		}).start();
	}

	private static String extension(File file) {
		String name = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is kept, so README becomes readme
		// and gets the other icon. movie.MP4 gives mp4.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	/** The type icon of a file, by its extension. */
	private static int typeIcon(String extension) {
		if (extension.equals("apk"))
			return R.drawable.tools_filetype_apk;
		// matches needs the whole extension to equal one alternative: mp4 matches, mp4x does not.
		if (extension.matches("mp4|mkv|avi|rmvb|rm|flv|ts|mov|wmv|3gp|mpg"))
			return R.drawable.tools_filetype_video;
		if (extension.matches("mp3|wav|flac|aac|ogg|wma|m4a|ape"))
			return R.drawable.tools_filetype_sound;
		if (extension.matches("jpg|jpeg|png|gif|bmp|webp"))
			return R.drawable.tools_filetype_picture;
		return R.drawable.tools_filetype_other;
	}

	/**
	 * Shows a file row's size and path and adds it to list: its open button hands the file to the
	 * system as type, its delete button removes the file and the row.
	 */
	static void bindRow(final Activity activity, final ViewGroup list, final View row, final File file, final String type) {
		((TextView) row.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(activity, file.length()));
		((TextView) row.findViewById(R.id.tv_path)).setText(file.getPath());
		// Hands the file to whatever app handles the given type, through ACTION_VIEW with a file
		// URI.
		row.findViewById(R.id.fb_install).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);
			}
		});
		row.findViewById(R.id.fb_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed whatever delete returns.
				file.delete();
				list.removeView(row);
			}
		});
		list.addView(row);
	}

	private void show(List<File> files) {
		findViewById(R.id.pb_searching).setVisibility(View.GONE);
		TextView option = (TextView) findViewById(R.id.tv_option);
		option.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
		option.setText(R.string.tools_bigfile_nofile);
		ViewGroup list = (ViewGroup) findViewById(R.id.lv_apklist);
		for (File file : files) {
			View row = LayoutInflater.from(this).inflate(R.layout.tools_bigfile_item, list, false);
			String extension = extension(file);
			((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(typeIcon(extension));
			((TextView) row.findViewById(R.id.tv_name)).setText(file.getName());
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			bindRow(this, list, row, file, type == null ? "*/*" : type);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

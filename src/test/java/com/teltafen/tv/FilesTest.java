/*
 * Robolectric tests of the three file tools opened from the home screen: package files, big files
 * and garbage cleaning. put creates sized files on external storage, open clicks a home tile and
 * returns the tool activity through follow, and option reads the tool's status line. Each test
 * waits for the tool's scan to fill its list or status before clicking and checking the files on
 * disk.
 */
package com.teltafen.tv;

import static com.teltafen.tv.TestStore.follow;
import static com.teltafen.tv.TestStore.home;
import static com.teltafen.tv.TestStore.texts;
import static com.teltafen.tv.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltafen.tv.ui.MainActivity;
import com.teltafen.tv.ui.tool.ToolsApkManage;
import com.teltafen.tv.ui.tool.ToolsBigFileManage;
import com.teltafen.tv.ui.tool.ToolsGabageClear;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/** A file of size bytes at path on external storage. */
	private static File put(String path, long size) throws Exception {
		// The path is relative to external storage, and missing parent folders are created so
		// nested paths work on fresh storage.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// setLength makes the file exactly size bytes without writing content, for example 20
			// << 20 = 20,971,520 bytes.
			out.setLength(size);
		}
		return file;
	}

	private static <T extends Activity> T open(int button, Class<T> tool) throws Exception {
		MainActivity main = home();
		main.findViewById(button).performClick();
		return follow(main, tool);
	}

	private static String option(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_option)).getText().toString();
	}

	@Test
	public void apkManagerListsInstallsAndDeletes() throws Exception {
		File apk = put("Download/store.apk", 0);
		// The empty file is overwritten with a copy of target/resources.ap_, so its row shows a
		// label and version 1.0, while the 2048-byte broken.apk is shown by file name and size.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File broken = put("old/broken.apk", 2048);
		ToolsApkManage manage = open(R.id.fb_apk, ToolsApkManage.class);
		ViewGroup list = manage.findViewById(R.id.lv_apklist);
		waitFor(() -> list.getChildCount() == 2);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.containsAll(List.of("泰乐TV商店", "1.0", apk.getPath(), "broken.apk", Formatter.formatFileSize(manage, 2048))));

		// Row order is not asserted, so the store row is whichever row's texts contain its path.
		View storeRow = list.getChildAt(texts(list.getChildAt(0)).contains(apk.getPath()) ? 0 : 1);
		storeRow.findViewById(R.id.fb_install).performClick();
		Intent install = shadowOf(manage).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		storeRow.findViewById(R.id.fb_delete).performClick();
		assertFalse(apk.exists());
		// After the delete only the broken row is left, so the first three texts are its name,
		// size and path.
		assertEquals(List.of("broken.apk", Formatter.formatFileSize(manage, 2048), broken.getPath()), texts(list).subList(0, 3));
	}

	@Test
	public void apkManagerSaysWhenThereIsNone() throws Exception {
		ToolsApkManage manage = open(R.id.fb_apk, ToolsApkManage.class);
		waitFor(() -> option(manage).equals("没有找到安装包"));
	}

	@Test
	public void bigFilesLargestFirstOpenAndDelete() throws Exception {
		// 12 << 20 and 20 << 20 are 12 MiB and 20 MiB. The 1 MiB note is expected to stay out of
		// the list, which is sorted largest first, so live.mp3 is row 0 and film.mp4 is row 1.
		File movie = put("Movies/film.mp4", 12 << 20);
		File song = put("Music/live.mp3", 20 << 20);
		put("Documents/note.txt", 1 << 20);
		ToolsBigFileManage big = open(R.id.fb_bigfile, ToolsBigFileManage.class);
		ViewGroup list = big.findViewById(R.id.lv_apklist);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("live.mp3", Formatter.formatFileSize(big, 20 << 20), song.getPath(), "打开", "删除"),
				texts(list.getChildAt(0)));
		assertEquals("film.mp4", texts(list.getChildAt(1)).get(0));

		// On these rows fb_install opens the file, so row 1 starts an activity for the movie's
		// file URI.
		list.getChildAt(1).findViewById(R.id.fb_install).performClick();
		assertEquals(Uri.fromFile(movie), shadowOf(big).getNextStartedActivity().getData());
		list.getChildAt(0).findViewById(R.id.fb_delete).performClick();
		assertFalse(song.exists());
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void bigFilesSaysWhenThereIsNone() throws Exception {
		// A lone 1 MiB file is too small for the list, so the empty message shows.
		put("Documents/note.txt", 1 << 20);
		ToolsBigFileManage big = open(R.id.fb_bigfile, ToolsBigFileManage.class);
		waitFor(() -> option(big).equals("没有找到大文件"));
	}

	@Test
	public void garbageCleanTotalsCleansAndKeepsHistory() throws Exception {
		// With com.star.live installed, its 1000-byte cache file counts as cache and its 5000-byte
		// files/save is kept; com.gone.app is not installed, so its 2000 bytes count as leftovers.
		HomeTest.install("com.star.live");
		File cache = put("Android/data/com.star.live/cache/img", 1000);
		File kept = put("Android/data/com.star.live/files/save", 5000);
		File leftover = put("Android/data/com.gone.app/files/data", 2000);
		// run.log (300) and b.tmp (400) make up the 700 B of other garbage.
		File log = put("logs/run.log", 300);
		File tmp = put("b.tmp", 400);
		ToolsGabageClear gc = open(R.id.fb_gc, ToolsGabageClear.class);
		waitFor(() -> gc.findViewById(R.id.bt_clear).getVisibility() == View.VISIBLE);
		List<String> shown = texts(gc.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("缓存垃圾：" + Formatter.formatFileSize(gc, 1000),
				"卸载残留：" + Formatter.formatFileSize(gc, 2000), "其他垃圾：700 B", "累计已清理：0 B")));
		// The total is 1000 + 2000 + 700 = 3700 bytes; the 5000-byte kept file is not part of it.
		assertEquals("共发现垃圾：" + Formatter.formatFileSize(gc, 3700), option(gc));

		gc.findViewById(R.id.bt_clear).performClick();
		waitFor(() -> option(gc).startsWith("清理完成"));
		assertFalse(cache.exists() || leftover.exists() || log.exists() || tmp.exists());
		assertTrue(kept.exists());
		// The cleaned amount is added to the history line, here 0 + 3700.
		assertEquals("累计已清理：" + Formatter.formatFileSize(gc, 3700), texts(gc.findViewById(R.id.tv_size_history)).get(0));

		put("c.tmp", 500);
		// A new activity finds only c.tmp (500), and the history grows to 3700 + 500 = 4200, so
		// the total outlives the first activity.
		ToolsGabageClear again = Robolectric.buildActivity(ToolsGabageClear.class).setup().get();
		waitFor(() -> again.findViewById(R.id.bt_clear).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.bt_clear).performClick();
		waitFor(() -> option(again).startsWith("清理完成"));
		assertEquals("累计已清理：" + Formatter.formatFileSize(gc, 4200), texts(again.findViewById(R.id.tv_size_history)).get(0));
	}
}

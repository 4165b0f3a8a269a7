package com.teltafen.tv.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.teltafen.tv.entity.ProcessInfo;

import java.io.File;
import java.io.FileFilter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemUtil {

	/**
	 * The running processes of other apps that are not the system's, with their memory in kB.
	 */
	public static List<ProcessInfo> queryAllRunningAppInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<ProcessInfo> result = new ArrayList<ProcessInfo>();
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return result;
		for (RunningAppProcessInfo process : processes) {
			String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0]
					: process.processName.split(":")[0];
			if (pkg.equals(context.getPackageName()))
				continue;
			try {
				if ((pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[] { process.pid });
			int pss = memory == null || memory.length == 0 ? 0 : memory[0].getTotalPss();
			result.add(new ProcessInfo(process.processName, pkg, pss));
		}
		return result;
	}

	/**
	 * Ends the background processes of the apps queryAllRunningAppInfo lists.
	 * 
	 * @return the memory they held, in kB
	 */
	public static int killRunningTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int freed = 0;
		for (ProcessInfo process : queryAllRunningAppInfo(context)) {
			am.killBackgroundProcesses(process.getPackageName());
			freed += process.getMemory();
		}
		return freed;
	}

	public static Drawable getAppIconByPkg(PackageManager pm, String packageName) {
		try {
			return pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Whether this system shows other apps' processes to this app, so that it can end them.
	 */
	public static boolean checkBackgroundAvailable() {
		ActivityManager am = (ActivityManager) CommonUtil.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null)
			for (RunningAppProcessInfo process : processes)
				if (!process.processName.startsWith(CommonUtil.context.getPackageName()))
					return true;
		return false;
	}

	/**
	 * This box's first IPv4 address that is not the loopback's, or null.
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(nic.getInetAddresses()))
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Adds the files under dir that accept takes to found; a folder it takes is not entered. */
	public static List<File> findFiles(File dir, FileFilter accept, List<File> found) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files) {
				if (accept.accept(file))
					found.add(file);
				else if (file.isDirectory())
					findFiles(file, accept, found);
			}
		return found;
	}

	/** Bytes of a file, or of all files under a folder. */
	public static long sizeOf(File file) {
		File[] files = file.listFiles();
		if (files == null)
			return file.length();
		long size = 0;
		for (File child : files)
			size += sizeOf(child);
		return size;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}
}

/*
 * Reports external storage state, storage paths, and free space in megabytes for a path.
 */
package com.obdera.lib.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储卡与可用空间
 */
public class StorageUtil {

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 路径（或其最近的已存在上级）的可用空间，单位 MB */
	public static long getAvailableSize(String path) {
		File file = new File(path);
		// Walks up to the nearest existing ancestor, so "/sdcard/a/b" with only "/sdcard" present
		// measures /sdcard. A relative path with no existing part reaches null and gives 0.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		// Integer division rounds down, so less than 1 MB counts as 0 and hasAvailableSpace
		// answers false.
		return file == null ? 0 : file.getUsableSpace() / (1024 * 1024);
	}

	public static boolean hasAvailableSpace(String path) {
		return getAvailableSize(path) > 0;
	}

	public static String getSdCardPath() {
		return hasSdCard() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : "";
	}

	/** 外部存储目录及存在的副存储目录 */
	public static String[] getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		// The primary directory is listed first even when it is not mounted.
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (StringUtil.isNotEmpty(secondary)) {
			// SECONDARY_STORAGE is split on ':'; only entries that are existing directories are
			// kept.
			for (String path : secondary.split(":")) {
				if (new File(path).isDirectory()) {
					paths.add(path);
				}
			}
		}
		return paths.toArray(new String[0]);
	}
}

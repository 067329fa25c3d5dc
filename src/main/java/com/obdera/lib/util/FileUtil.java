/*
 * Creates directory trees and deletes a file or a whole directory tree by recursion.
 */
package com.obdera.lib.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean mkdirs(String path) {
		File dir = new File(path);
		// True if the directory already exists or was created. False when a plain file is at the
		// path or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 删除文件或整个目录，不存在时什么也不做 */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, and the recursion stops there.
		// Each delete result is ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

/*
 * True on Android 4.4 (API 19) or later.
 */
package com.obdera.lib.util;

import android.os.Build;

/**
 * 系统版本
 */
public class SystemUtil {

	public static boolean isKitKatOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}

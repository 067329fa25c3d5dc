/*
 * Reads the Android ID and derives a fixed per-device key from it: the MD5 hex of the ID followed
 * by the package name.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obdera.lib.crypto.DigestUtil;

/**
 * 设备信息
 */
public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** 本机固定的加密密钥 */
	public static String getDeviceKey(Context context) {
		return DigestUtil.digest(getDeviceId(context) + context.getPackageName());
	}

	public static boolean supportsAppFilesDir() {
		// True on API level 8 or higher.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}

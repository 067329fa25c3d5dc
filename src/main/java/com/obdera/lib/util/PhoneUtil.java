/*
 * Checks the shape of a phone number and reports the SDK level and the package name.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.os.Build;

/**
 * 手机号与系统信息
 */
public class PhoneUtil {

	public static boolean isPhoneNumber(String phone) {
		// Accepts exactly 11 digits starting with 1. Spaces, dashes or a country prefix fail, and
		// so does null.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	public static String getLevel(Context context) {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getAppKey(Context context) {
		return context.getPackageName();
	}
}

/*
 * Wraps android.util.Log; String.valueOf logs a null message as null, and info formats only when
 * arguments are given, so a bare % prints as is.
 */
package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	public static void info(String tag, String msg, Object... args) {
		String text = String.valueOf(msg);
		Log.i(tag, args.length > 0 ? String.format(text, args) : text);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}

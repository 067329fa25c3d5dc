/*
 * Shows short toasts from text or a resource id, either at the default position or centered. It
 * shows them only when called on the main thread; calls from any other thread are ignored without
 * error.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context context, int resResId) {
		if (isMainThread()) {
			Toast.makeText(context, resResId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, CharSequence text) {
		if (isMainThread()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 在屏幕中间显示吐丝
	 */
	public static void showCenteredToast(Context context, CharSequence text) {
		if (isMainThread()) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 在屏幕中间显示吐丝
	 */
	public static void showCenteredToast(Context context, int resResId) {
		if (isMainThread()) {
			Toast toast = Toast.makeText(context, resResId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * A thread with no Looper has myLooper null, and a worker thread with its own Looper has one
	 * that differs from the main Looper, so both give false.
	 */
	private static boolean isMainThread() {
		boolean isMain = false;
		Looper looper = Looper.myLooper();
		if (looper != null && looper == Looper.getMainLooper()) {
			isMain = true;
		}
		return isMain;
	}
}

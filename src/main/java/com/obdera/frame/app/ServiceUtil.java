/*
 * Reports whether any running service's class name ends with the given name, so a simple or fully
 * qualified name both match; it returns at the first hit.
 */
package com.obdera.frame.app;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 服务状态
 */
public class ServiceUtil {

	public static boolean isRunning(String serviceName, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().endsWith(serviceName)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Opens the system app-details settings screen for a package via a package: URI, adding NEW_TASK
 * so it can start from a non-activity context.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统应用设置
 */
public class ProviderUtils {

	/** 打开指定应用的详情设置页 */
	public static void openDownloadSettings(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

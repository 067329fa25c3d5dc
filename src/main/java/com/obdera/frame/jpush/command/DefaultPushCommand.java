/*
 * Turns a push into an activity launch: non-empty data opens DownLoadDailog with data and message
 * as extras, otherwise the app's launch intent.
 */
package com.obdera.frame.jpush.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdera.frame.jpush.core.PushCommand;
import com.obdera.frame.jpush.update.DownLoadDailog;

/**
 * 默认推送命令：带安装包地址时弹出升级对话框，否则打开应用
 */
public class DefaultPushCommand extends PushCommand {

	@Override
	public void execute(Context context) {
		Intent intent;
		if (!TextUtils.isEmpty(data)) {
			intent = new Intent(context, DownLoadDailog.class);
			intent.putExtra("NOTIFICATION_URI", data);
			intent.putExtra("NOTIFICATION_MESSAGE", message);
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
		}
		// The flag lets startActivity work from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

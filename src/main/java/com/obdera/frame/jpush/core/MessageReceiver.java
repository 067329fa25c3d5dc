/*
 * Dispatches JPush broadcasts by action. A custom message becomes a PushCommand, which is stored
 * in history and run at once. A received notification is only stored. An opened notification is
 * reported back to JPush and then run, which marks the stored row with that msg id as handled.
 * Boot completion initialises JPush again. Commands come from PushCommandFactory, built from the
 * broadcast's extras, and their msgId and title are then set again here from the bundle.
 */
package com.obdera.frame.jpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.log.Logger;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			// The factory has already set a title through its fallback chain; this line replaces
			// it with the raw EXTRA_TITLE value, which may be null.
			cmd.msgId = msgId;
			cmd.title = bundle.getString(JPushInterface.EXTRA_TITLE);

			Logger.d("jpush", "action_message_received,msgId=" + msgId + "title="
					+ cmd.title);
			// 保存历史记录-接收到自定义消息
			PushHistory.saveHistory(context, cmd);
			// 执行命令
			PushHistory.executeCommand(context, cmd);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// 极光msg_Id
			final String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			cmd.msgId = msgId;
			cmd.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Logger.d("jpush", "action_notification_received+,msgId=" + msgId
					+ "title=" + cmd.title);
			// 保存历史记录-接收到系统通知
			PushHistory.saveHistory(context, cmd);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 极光msg_Id
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			// The open is reported before the command runs, so JPush has counted it even if
			// execute throws.
			JPushInterface.reportNotificationOpened(context, msgId);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			cmd.msgId = msgId;
			cmd.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Logger.d("jpush", "action_notification_opened+,msgId=" + msgId
					+ "title=" + cmd.title);
			// 执行命令
			PushHistory.executeCommand(context, cmd);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);

		} else if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
			JPushInterface.init(context);
		}

	}
}

package com.obdera.frame.jpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.d;

import com.obdera.frame.log.Logger;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (d.b.equals(intent.getAction())) {
			bundle.getString(d.m);
		} else if (d.f_3.equals(intent.getAction())) {
			String msgId = bundle.getString(d.r);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			cmd.msgId = msgId;
			cmd.title = bundle.getString(d.v);

			Logger.d("jpush", "action_message_received,msgId=" + msgId + "title="
					+ cmd.title);
			// 保存历史记录-接收到自定义消息
			PushHistory.saveHistory(context, cmd);
			// 执行命令
			PushHistory.executeCommand(context, cmd);
		} else if (d.g.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(d.x);
			// 极光msg_Id
			final String msgId = bundle.getString(d.r);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			cmd.msgId = msgId;
			cmd.title = bundle.getString(d.p);
			Logger.d("jpush", "action_notification_received+,msgId=" + msgId
					+ "title=" + cmd.title);
			// 保存历史记录-接收到系统通知
			PushHistory.saveHistory(context, cmd);

		} else if (d.h.equals(intent.getAction())) {
			// 极光msg_Id
			String msgId = bundle.getString(d.r);
			d.a(context, msgId);
			PushCommand cmd = PushCommandFactory.createFromBundle(bundle);
			cmd.msgId = msgId;
			cmd.title = bundle.getString(d.p);
			Logger.d("jpush", "action_notification_opened+,msgId=" + msgId
					+ "title=" + cmd.title);
			// 执行命令
			PushHistory.executeCommand(context, cmd);
		} else if (d.E.equals(intent.getAction())) {

		} else if (d.a.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(d.l_2, false);

		} else if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
			d.a(context);
		}

	}
}

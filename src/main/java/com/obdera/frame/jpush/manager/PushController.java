/*
 * Eagerly created singleton that switches push delivery through the push SDK: any non-zero flags
 * resumes it, zero stops it, and seq is passed through.
 */
package com.obdera.frame.jpush.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送开关
 */
public class PushController {

	private static final PushController instance = new PushController();

	public static PushController getInstance() {
		return instance;
	}

	/** flags 非 0 时开启推送，为 0 时停止推送 */
	public void setPushState(Context context, int flags, int seq) {
		if (flags != 0) {
			JPushInterface.resumePush(context, seq);
		} else {
			JPushInterface.stopPush(context, seq);
		}
	}
}

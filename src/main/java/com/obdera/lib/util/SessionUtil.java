/*
 * Reads the saved session id of the last signed-in user from the shared preferences.
 */
package com.obdera.lib.util;

import android.content.Context;

import com.obdera.frame.base.PrefsBase;

/**
 * 当前登录会话
 */
public class SessionUtil {

	/** 上次登录用户保存在 "&lt;uid&gt;sid" 下的会话 id，没有时为 "" */
	public static String getSessionId(Context context) {
		// Called before preferences is read.
		PrefsBase.init();
		String uid = PrefsBase.preferences.getString("lastuserid", "");
		// The key is the uid followed by "sid", the same form AppPreferences.setSid writes.
		return PrefsBase.preferences.getString(uid + "sid", "");
	}
}

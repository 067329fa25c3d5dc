/*
 * Stores push commands as rows in a content provider whose URI comes from the URI_JPUSH_HISTORY
 * property, and runs those commands. saveHistory inserts a row with state false when a push
 * arrives. executeCommand later runs the command and sets state to true on rows matching its
 * msg_id, so the two calls pair up through msgId. When the property is empty, both writes are
 * skipped with a log line.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;

import java.util.Properties;

/**
 * 推送历史记录
 * 
 */
public class PushHistory {

	public static void insertHistory(Context context, PushCommand cmd,
			ContentValues values) {
		if (context == null || cmd == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		AppConfig config = AppConfig.getInstance();
		Properties property = config.getProperties();
		String uriStr = property.getProperty("URI_JPUSH_HISTORY");
		if (!TextUtils.isEmpty(uriStr)) {
			resolver.insert(Uri.parse(uriStr), values);
		} else {
			Logger.d("JPUSH", "can not find URI_JPUSH_HISTORY at property");
		}
	}

	public static void updateHistory(Context context, PushCommand cmd,
			ContentValues values) {
		if (context == null || cmd == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		AppConfig config = AppConfig.getInstance();
		Properties property = config.getProperties();
		String uriStr = property.getProperty("URI_JPUSH_HISTORY");
		if (!TextUtils.isEmpty(uriStr)) {
			// Rows are matched by msg_id, and String.valueOf sends a null msgId as the text
			// "null".
			final String selection = "msg_id=?";
			resolver.update(Uri.parse(uriStr), values, selection,
					new String[] { String.valueOf(cmd.msgId) });
		} else {
			Logger.d("JPUSH", "can not find URI_JPUSH_HISTORY at property");
		}
	}

	public static void recordHistory(Context context, PushCommand cmd,
			boolean state) {
		ContentValues values = new ContentValues();
		values.put("action", cmd.action);
		values.put("data", cmd.data);
		values.put("title", cmd.title);
		values.put("message", cmd.message);
		values.put("state", state);
		values.put("msg_id", cmd.msgId);
		// date is the wall-clock time in milliseconds at which the row is recorded.
		values.put("date", System.currentTimeMillis());
		insertHistory(context, cmd, values);
	}

	public static void saveHistory(Context context, PushCommand cmd) {
		recordHistory(context, cmd, false);
	}

	public static void updateHistoryState(Context context, PushCommand cmd,
			boolean state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		updateHistory(context, cmd, values);
	}

	/**
	 * Returns false only for a null context or command. Otherwise it returns true, after execute
	 * has returned and the state update has been issued.
	 */
	public static boolean executeCommand(Context context, PushCommand cmd) {
		boolean result = true;
		if (context == null || cmd == null) {
			result = false;
		} else {
			cmd.execute(context);
			updateHistoryState(context, cmd, true);
			Logger.d("jpush", "command util execute,msg_id=" + cmd.msgId);
		}
		return result;

	}

}

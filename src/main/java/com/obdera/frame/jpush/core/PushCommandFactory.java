/*
 * Builds PushCommand objects from JPush broadcast extras. createFromBundle flattens the bundle
 * into a string map with parseExtras. createCommandWithId then looks up the extras' action as a
 * key in the AppConfig properties and creates the class named there by reflection, falling back to
 * DefaultPushCommand. The map's title, message, type and msg id are copied onto the result.
 */
package com.obdera.frame.jpush.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.jpush.command.DefaultPushCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送命令工厂
 * 
 */
public class PushCommandFactory {
	/**
	 * Never returns null, because createCommandWithId always falls back to DefaultPushCommand, so
	 * the null check below always passes.
	 */
	public static PushCommand createFromBundle(Bundle bundle) {
		Map<String, String> map = parseExtras(bundle);

		PushCommand cmd = createCommandWithId(map.get("action"), map.get("data"),
				map.get("msg_id"));
		if (cmd != null) {
			cmd.title = map.get("title");
			cmd.message = map.get("message");
			cmd.type = map.get("type");
			cmd.msgId = map.get("msg_id");
		}
		return cmd;
	}

	/**
	 * Does the same lookup as createCommandWithId but leaves msgId unset.
	 */
	@Deprecated
	public static PushCommand createCommand(String action, String data) {
		AppConfig config = AppConfig.getInstance();
		Properties property = config.getProperties();
		String className = property.getProperty(action);

		PushCommand cmd = null;
		if (TextUtils.isEmpty(className)) {
			Log.v("JPUSH", String.format(
					"can not find the class name by the action of %s from property,so create default command.",
					action));
			cmd = new DefaultPushCommand();
		} else {
			try {
				cmd = (PushCommand) Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		if (cmd == null) {
			cmd = new DefaultPushCommand();
		}
		cmd.action = action;
		cmd.data = data;
		return cmd;
	}

	/**
	 * Example: extras {"action":"open","data":"42"} with a property open that names a PushCommand
	 * subclass yield that subclass with action "open" and data "42". With no such property, they
	 * yield a DefaultPushCommand carrying the same fields.
	 */
	public static PushCommand createCommandWithId(String action, String data,
			String msgId) {

		AppConfig config = AppConfig.getInstance();
		Properties property = config.getProperties();
		String className = property.getProperty(action);

		PushCommand cmd = null;
		if (TextUtils.isEmpty(className)) {
			Log.v("JPUSH", String.format(
					"can not find the class name by the action of %s from property,so create default command.",
					action));
			cmd = new DefaultPushCommand();
		} else {
			try {
				// The named class needs an accessible no-argument constructor. Reflection failures
				// are only printed and leave cmd null. A class that is not a PushCommand raises
				// ClassCastException, which is not caught here.
				cmd = (PushCommand) Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		if (cmd == null) {
			cmd = new DefaultPushCommand();
		}
		cmd.action = action;
		cmd.data = data;
		cmd.msgId = msgId;
		return cmd;
	}

	private static Map<String, String> parseExtras(Bundle bundle) {
		Map<String, String> result = new HashMap<String, String>();
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		// The title falls back from EXTRA_TITLE to EXTRA_NOTIFICATION_TITLE and then to "消息". The
		// message falls back from EXTRA_MESSAGE to EXTRA_ALERT and then to an empty string.
		if (TextUtils.isEmpty(title)) {
			title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		}
		if (TextUtils.isEmpty(title)) {
			title = "消息";
		}
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(message)) {
			message = bundle.getString(JPushInterface.EXTRA_ALERT);
		}
		if (TextUtils.isEmpty(message)) {
			message = "";
		}
		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);

		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

		result.put("title", title);
		result.put("message", message);
		result.put("type", type);
		result.put("msg_id", msgId);

		// Missing or malformed extras JSON makes the parse throw, so the catch branch sets both
		// action and data to empty strings.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
		try {
			JSONObject extrasJson = new JSONObject(extras);
			String action = extrasJson.optString("action", "");
			String data = extrasJson.optString("data", "");
			result.put("action", action);
			result.put("data", data);
		} catch (JSONException e) {
			result.put("action", "");
			result.put("data", "");
		}
		Log.v("JPUSH", "parse bundle get a map:" + result.toString());
		return result;
	}
}

package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's obfuscated interface class (its action and extra names, init,
 * resume/stop and the "notification opened" report). There is no push server here: the
 * client only keeps its state, and the SDK's broadcasts are sent by whoever drives the app.
 */
public class d {

	public static final String b = "cn.jpush.android.intent.REGISTRATION";
	public static final String m = "cn.jpush.android.REGISTRATION_ID";
	public static final String f_3 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String g = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String h = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String E = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String a = "cn.jpush.android.intent.CONNECTION";
	public static final String l_2 = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String r = "cn.jpush.android.MSG_ID";
	public static final String v = "cn.jpush.android.TITLE";
	public static final String p = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String x = "cn.jpush.android.NOTIFICATION_ID";
	public static final String t = "cn.jpush.android.MESSAGE";
	public static final String s = "cn.jpush.android.ALERT";
	public static final String u = "cn.jpush.android.CONTENT_TYPE";
	public static final String w = "cn.jpush.android.EXTRA";

	/** 推送客户端是否在运行 */
	public static boolean running;
	/** 已上报打开的通知 msgId */
	public static final List<String> opened = new ArrayList<String>();

	/** 初始化（开机时） */
	public static void a(Context context) {
		running = true;
	}

	/** 上报通知已打开 */
	public static void a(Context context, String msgId) {
		opened.add(msgId);
	}

	public static void resumePush(Context context, int seq) {
		running = true;
	}

	public static void stopPush(Context context, int seq) {
		running = false;
	}
}

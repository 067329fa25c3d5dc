package com.android.volley;

import android.content.Context;

/**
 * Stand-in for a helper that shipped inside the app's Volley build (not in the published Volley
 * library): turns a VolleyError into a message for the user.
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return "连接超时";
		}
		if (error instanceof NoConnectionError) {
			return "无法连接服务器";
		}
		if (error != null && error.networkResponse != null) {
			return "服务器错误 " + error.networkResponse.statusCode;
		}
		return "网络错误";
	}
}

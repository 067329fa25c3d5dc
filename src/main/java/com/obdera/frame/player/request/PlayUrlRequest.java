/*
 * Builds a Volley GET request whose URL is the configured "courseapi" base followed directly by
 * the "PLAY_ONLINE_MSG" path. The reply body goes to the listener as a string.
 */
package com.obdera.frame.player.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.config.AppConfig;

import java.util.Properties;

/**
 * 播放地址的防盗链信息："优先ip#密钥"
 */
public class PlayUrlRequest extends StringRequest {

	public PlayUrlRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// buildUrl is static because Java requires the super call first, so the URL cannot come
		// from instance state.
		super(Request.Method.GET, buildUrl(), listener, errorListener);
	}

	private static String buildUrl() {
		Properties properties = AppConfig.getInstance().getProperties();
		return properties.getProperty("courseapi") + properties.getProperty("PLAY_ONLINE_MSG");
	}
}

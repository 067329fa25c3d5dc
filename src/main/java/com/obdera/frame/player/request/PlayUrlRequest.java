package com.obdera.frame.player.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.SessionUtil;
import com.obdera.lib.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 播放地址的防盗链信息："优先ip#密钥"
 */
public class PlayUrlRequest extends StringRequest {

	public PlayUrlRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, buildUrl(), listener, errorListener);
	}

	private static String buildUrl() {
		Properties properties = AppConfig.getInstance().getProperties();
		String sid = SessionUtil.getSessionId(BaseApplication.getInstance());
		String time = DateUtil.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("time", time);
		params.put("pkey", DigestUtil.digest(sid + time + properties.getProperty("PERSONAL_KEY3")));
		return StringUtil.buildUrl(properties.getProperty("courseapi")
				+ properties.getProperty("PLAY_ONLINE_MSG"), params);
	}
}

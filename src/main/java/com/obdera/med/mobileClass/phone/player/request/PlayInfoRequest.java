/*
 * A Volley string GET whose parse step keeps only the text after the first '#'.
 */
package com.obdera.med.mobileClass.phone.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * 在线播放的防盗链密钥：回复 "ip#密钥" 中 # 之后的部分（没有 # 时为整个回复）
 */
public class PlayInfoRequest extends StringRequest {

	public PlayInfoRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body = new String(response.data, StandardCharsets.UTF_8).trim();
		return Response.success(body.substring(body.indexOf('#') + 1),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}

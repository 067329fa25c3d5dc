/*
 * A Volley GET request whose body is decoded as UTF-8, trimmed and split on '#' into the list of
 * keys that is handed to the listener on delivery.
 */
package com.obdera.med.mobileClass.phone.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * 本地视频的密钥列表："k0#k1#…"
 */
public class KeyListRequest extends Request<List<String>> {

	private final Response.Listener<List<String>> listener;

	public KeyListRequest(String url, Response.Listener<List<String>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
		String body = new String(response.data, StandardCharsets.UTF_8).trim();
		// Arrays.asList gives a fixed-size list. For example, "a#b#c" becomes [a, b, c], and split
		// drops trailing empty parts, so "a#b#" gives [a, b].
		return Response.success(Arrays.asList(body.split("#")),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<String> response) {
		listener.onResponse(response);
	}
}

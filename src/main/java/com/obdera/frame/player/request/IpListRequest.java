/*
 * Plain GET StringRequest; the response string reaches the listener unparsed, so the caller splits
 * it on #.
 */
package com.obdera.frame.player.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 流媒体服务器 IP 列表："ip1#ip2#…"
 */
public class IpListRequest extends StringRequest {

	public IpListRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, listener, errorListener);
	}
}

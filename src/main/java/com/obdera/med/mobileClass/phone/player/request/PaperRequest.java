/*
 * A Volley GET that passes the raw response bytes to its listener as an in-memory stream, without
 * decoding them. PaperUI uses it for both the timepoint and the paper files.
 */
package com.obdera.med.mobileClass.phone.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 取得讲义文件（paper.xml 或 timepoint.xml），原样交给监听者
 */
public class PaperRequest extends Request<InputStream> {

	private final Response.Listener<InputStream> listener;

	public PaperRequest(String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		// The stream wraps response.data directly, so reading it does no network work and closing
		// it has no effect.
		return Response.success(new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		listener.onResponse(response);
	}
}

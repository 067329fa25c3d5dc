/*
 * One Volley request class serves both loading and saving a note. The constructor fills a
 * parameter map from the Note; GET appends the map to the URL, while POST sends it as a form body
 * through getParams. The JSON reply is turned into a Note or null.
 */
package com.obdera.med.mobileClass.phone.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.note.bean.Note;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 取得（GET）或保存（POST，表单 uid、cwareID、videoID、content）一个视频的笔记。
 * 回应 {"content":"…"}，没有笔记时 {}，交给监听者 null
 */
public class NoteRequest extends Request<Note> {

	private final Response.Listener<Note> listener;
	private final Map<String, String> params = new HashMap<>();

	public NoteRequest(int method, String url, Note note, Response.Listener<Note> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		params.put("uid", note.getUid());
		params.put("cwareID", note.getCwareId());
		params.put("videoID", note.getVideoId());
		// content is sent only when saving; a GET carries just the three ids.
		if (method == Method.POST) {
			params.put("content", note.getContent());
		}
	}

	@Override
	public String getUrl() {
		// Volley does not use getParams for GET requests, so the query string is added here, and
		// only for GET.
		return getMethod() == Method.GET ? StringUtil.buildUrl(super.getUrl(), params) : super.getUrl();
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<Note> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
			Note note = null;
			// Only the presence of content matters. A reply without it yields a null Note, which
			// listeners must handle, and a reply that is not JSON becomes a ParseError.
			if (json.has("content")) {
				note = new Note();
				note.setContent(json.getString("content"));
			}
			return Response.success(note, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Note response) {
		listener.onResponse(response);
	}
}

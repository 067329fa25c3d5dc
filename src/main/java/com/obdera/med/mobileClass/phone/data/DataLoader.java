/*
 * Fetches JSON over HTTP and converts it to plain Java collections for a listener. load checks the
 * network and then starts a thread that runs get and toJava; deliver posts the outcome to the
 * handler. A failed network check, an I/O or parse error, or a top-level value that is not an
 * object all end in onFailed.
 */
package com.obdera.med.mobileClass.phone.data;

import android.content.Context;
import android.os.Handler;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.IoUtil;
import com.obdera.lib.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads a JSON object by GET on a worker thread and hands it over on the handler's thread:
 * objects become HashMaps, arrays ArrayLists, every other value a String (JSON null is null).
 * After each result the handler also gets an empty message 0.
 */
public class DataLoader {

	private final Context context;
	private final Handler handler;

	public DataLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	public void load(final String url, final OnLoadListener listener) {
		// Without a network no thread is started, but the failure still goes through deliver, so
		// the listener runs on the handler's thread in every case.
		if (!NetUtil.isNetworkAvailable(context)) {
			deliver(listener, null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> data = null;
				try {
					Object value = toJava(new JSONTokener(get(url)).nextValue());
					// A top-level array or scalar is dropped here and data stays null, so the
					// listener sees it as a failure.
					if (value instanceof Map) {
						data = (Map<String, Object>) value;
					}
				} catch (IOException | JSONException e) {
					Logger.error("DataLoader", url + " " + e);
				}
				deliver(listener, data);
			}
		}.start();
	}

	private void deliver(final OnLoadListener listener, final Map<String, Object> data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					listener.onFailed();
				} else {
					listener.onLoaded(data);
				}
			}
		});
		// This is sent after the callback is posted, so it is queued behind that callback on the
		// same handler.
		handler.sendEmptyMessage(0);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 10 seconds. A timeout is raised as an IOException and so ends in
		// onFailed.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200, such as 204 or 404, is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return IoUtil.readString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static Object toJava(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// Numbers and booleans become their text form, for example 3.5 becomes "3.5". Nested
		// values have already been converted by the recursive branches above.
		return JSONObject.NULL.equals(json) ? null : String.valueOf(json);
	}

	public interface OnLoadListener {
		void onLoaded(Map<String, Object> data);

		void onFailed();
	}
}

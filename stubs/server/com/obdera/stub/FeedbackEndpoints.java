package com.obdera.stub;

import com.obdera.lib.crypto.DigestUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the backend's feedback endpoint (courseapi + FEEDBACK_INTERFACE): takes the
 * form POST (content, phone, deviceid, platformSource, ptime, pkey), checks that pkey is
 * md5(PERSONAL_KEY1 + ptime) and that content (6 to 300 characters) and phone are there, records
 * the form in {@link #RECEIVED} and answers {"code":"1"}; otherwise {"code":"0"}, recording nothing.
 */
public class FeedbackEndpoints {

	/** Every accepted feedback form, in arrival order. */
	public static final List<Map<String, String>> RECEIVED = new ArrayList<>();

	static void register(StubServer stub) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(StubServer.SETTINGS)) {
			settings.load(in);
		}
		String key = settings.getProperty("PERSONAL_KEY1");
		stub.handle("/course" + settings.getProperty("FEEDBACK_INTERFACE"), ex -> receive(ex, key));
	}

	private static void receive(HttpExchange ex, String key) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String content = form.getOrDefault("content", "");
		boolean valid = "POST".equals(ex.getRequestMethod())
				&& DigestUtil.digest(key + form.get("ptime")).equals(form.get("pkey"))
				&& content.length() >= 6 && content.length() <= 300
				&& !form.getOrDefault("phone", "").isEmpty();
		if (valid) {
			synchronized (RECEIVED) {
				RECEIVED.add(form);
			}
		}
		StubServer.send(ex, 200, valid ? "{\"code\":\"1\"}" : "{\"code\":\"0\"}");
	}
}

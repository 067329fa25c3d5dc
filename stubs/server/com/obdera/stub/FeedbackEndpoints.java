package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's feedback endpoint (courseapi + FEEDBACK_INTERFACE): takes the
 * form POST (content, phone, deviceid, platformSource, ptime, pkey), checks that pkey is
 * md5(PERSONAL_KEY1 + ptime) and that content (6 to 300 characters) and phone are there, records
 * the form in {@link #RECEIVED} and answers {"code":"1"}; otherwise {"code":"0"}, recording nothing.
 */
public class FeedbackEndpoints {

	/** Every accepted feedback form, in arrival order. */
	public static final List<Map<String, String>> RECEIVED = new ArrayList<>();

	static void register(StubServer stub) {
		String key = stub.settings.getProperty("PERSONAL_KEY1");
		stub.handle(URI.create(stub.settings.getProperty("courseapi")).getPath()
				+ stub.settings.getProperty("FEEDBACK_INTERFACE"), ex -> receive(ex, key));
	}

	private static void receive(HttpExchange ex, String key) throws IOException {
		Map<String, String> form = CwareEndpoints.params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String content = form.getOrDefault("content", "");
		boolean valid = "POST".equals(ex.getRequestMethod())
				&& CwareEndpoints.md5(key + form.get("ptime")).equals(form.get("pkey"))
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

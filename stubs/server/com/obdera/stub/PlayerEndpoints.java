package com.obdera.stub;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the backend's player endpoints, computed from data/player/ and the request:
 * - courseapi + PLAY_ONLINE_MSG[?cwareID&chapterID&sid&time&pkey]: "preferredIp#key", where key =
 *   md5(sid + time)'s first 8 characters; with parameters, pkey must be
 *   md5(cwareID + chapterID + sid + time + PERSONAL_KEY3), 403 otherwise;
 * - courseapi + IP_LIST_INTERFACE: the streaming servers of ips.txt, "ip1#ip2#…";
 * - cwareapi + COURSE_GET_KEY_INTERFACE?ptime&pkey&uid&deviceid: the user's keys of keys.txt,
 *   "k0#k1#…"; 403 for a pkey other than md5(PERSONAL_KEY1 + ptime), 404 for an unknown uid.
 * The courseware key itself (/cware/Course/getCwareKey) is CwareEndpoints'.
 */
class PlayerEndpoints {

	static void register(StubServer stub) throws IOException {
		Properties settings = stub.settings;
		String course = URI.create(settings.getProperty("courseapi")).getPath();
		String cware = URI.create(settings.getProperty("cwareapi")).getPath();
		stub.handle(course + settings.getProperty("PLAY_ONLINE_MSG"), ex -> {
			Map<String, String> q = CwareEndpoints.query(ex);
			String sid = AppEndpoints.get(q, "sid");
			String time = AppEndpoints.get(q, "time");
			String signed = AppEndpoints.get(q, "cwareID") + AppEndpoints.get(q, "chapterID") + sid + time
					+ settings.getProperty("PERSONAL_KEY3");
			if (!q.isEmpty() && !CwareEndpoints.md5(signed).equals(q.get("pkey"))) {
				StubServer.send(ex, 403, "bad pkey");
			} else {
				StubServer.send(ex, 200, ips().split("#")[0] + "#" + CwareEndpoints.md5(sid + time).substring(0, 8));
			}
		});
		stub.handle(course + settings.getProperty("IP_LIST_INTERFACE"), ex -> StubServer.send(ex, 200, ips()));
		stub.handle(cware + settings.getProperty("COURSE_GET_KEY_INTERFACE"), ex -> {
			Map<String, String> q = CwareEndpoints.query(ex);
			String keys = row("keys.txt", AppEndpoints.get(q, "uid"));
			if (!CwareEndpoints.md5(settings.getProperty("PERSONAL_KEY1") + AppEndpoints.get(q, "ptime")).equals(q.get("pkey"))) {
				StubServer.send(ex, 403, "bad pkey");
			} else if (keys == null) {
				StubServer.send(ex, 404, "");
			} else {
				StubServer.send(ex, 200, keys);
			}
		});
	}

	private static String ips() throws IOException {
		return row("ips.txt", null);
	}

	/** The first data line of the file, or the text after "key|" on the line of that key. */
	private static String row(String file, String key) throws IOException {
		for (String[] r : AppEndpoints.rows("player/" + file)) {
			if (key == null) {
				return r[0];
			}
			if (r[0].equals(key)) {
				return r[1];
			}
		}
		return null;
	}
}

package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the backend's account and course endpoints, computed from data/app/ and the
 * request (students registered here, their devices and sessions are kept in memory):
 * - courseapi + USER_LOGIN?username&passwd&ptime&pkey&deviceid: {"code":"0","uid","sid"} with a
 *   new session; "-5" for an unknown student code, "-1" for a wrong password, "-12" for a device
 *   beyond the student's device count;
 * - courseapi + COURSE_SUBJECT_INTERFACE?uid&sid&ptime&pkey: {"code":"1","subjects":[...]}, buy
 *   "1" for the subjects the student bought; an empty uid gets the catalogue with buy "0", a sid
 *   that is not the uid's session gets code "-2";
 * - cwareapi + COURSE_MYVIDEO_INTERFACE?classid&sid&GetType[&UserName]&ptime&pkey: the course's
 *   chapters {"code":"1","chapters":[{chapterID,chapterName,videos:[{videoID,title,videoUrl,
 *   pointVideoUrl,freeFlag}]}]}, both addresses empty for an item without media (a handout-only
 *   one); every video is open (freeFlag "1") for GetType 2 from the
 *   session's student who bought the subject, else only the trial ones;
 * - courseapi + USER_REGISTER: GET, signed with pkey = md5("1" + "1" + "android" + mid +
 *   memberkey + level + appKey + PERSONAL_KEY3), gives the form; its POST (userName, password,
 *   mobile) creates the student and answers a page calling
 *   JavaScriptInterface.registerFinished({"code":"0","userName","pwd","mobile","ssouid"}), pwd and
 *   mobile in the app's request encoding; a taken name or an empty name or password gets code "-1"
 *   and the page shows the reason as text.
 * Every GET with a pkey other than the one above (md5(PERSONAL_KEY1 + ptime) for the others) gets
 * 403.
 */
class AppEndpoints {

	/** The app's request encoding key (DesCipher's default key, first 8 bytes used). */
	private static final String REQUEST_KEY = "CHANGE_ME";

	private Properties settings;
	private final Map<String, String[]> students = new HashMap<>();
	private final Map<String, Set<String>> devices = new HashMap<>();
	private final Map<String, String[]> sessions = new HashMap<>();

	static void register(StubServer stub) throws IOException {
		AppEndpoints app = new AppEndpoints();
		app.settings = stub.settings;
		for (String[] s : rows("app/users.txt")) {
			app.students.put(s[0], s);
		}
		String course = URI.create(app.settings.getProperty("courseapi")).getPath();
		String cware = URI.create(app.settings.getProperty("cwareapi")).getPath();
		stub.handle(course + app.settings.getProperty("USER_LOGIN"), app::login);
		stub.handle(course + app.settings.getProperty("COURSE_SUBJECT_INTERFACE"), app::subjects);
		stub.handle(cware + app.settings.getProperty("COURSE_MYVIDEO_INTERFACE"), app::chapters);
		stub.handle(course + app.settings.getProperty("USER_REGISTER"), app::register);
	}

	private synchronized void login(HttpExchange ex) throws IOException {
		Map<String, String> q = signed(ex);
		if (q == null) {
			return;
		}
		String[] student = students.get(get(q, "username"));
		String code;
		if (student == null) {
			code = "-5";
		} else if (!student[1].equals(q.get("passwd"))) {
			code = "-1";
		} else {
			Set<String> known = devices.computeIfAbsent(student[0], k -> new HashSet<>());
			if (!known.contains(get(q, "deviceid")) && known.size() >= Integer.parseInt(student[3])) {
				code = "-12";
			} else {
				known.add(get(q, "deviceid"));
				String sid = CwareEndpoints.md5(student[2] + get(q, "deviceid") + System.nanoTime()).substring(0, 16);
				sessions.put(sid, student);
				sendJson(ex, "{\"code\":\"0\",\"uid\":\"" + student[2] + "\",\"sid\":\"" + sid + "\"}");
				return;
			}
		}
		sendJson(ex, "{\"code\":\"" + code + "\"}");
	}

	private synchronized void subjects(HttpExchange ex) throws IOException {
		Map<String, String> q = signed(ex);
		if (q == null) {
			return;
		}
		String uid = get(q, "uid");
		String[] student = sessions.get(get(q, "sid"));
		if (!uid.isEmpty() && (student == null || !student[2].equals(uid))) {
			sendJson(ex, "{\"code\":\"-2\"}");
			return;
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/cware/package/";
		List<String> items = new ArrayList<>();
		for (String[] s : rows("app/subjects.txt")) {
			items.add("{\"subjectID\":\"" + s[0] + "\",\"subjectName\":\"" + s[1] + "\",\"courseID\":\"" + s[2]
					+ "\",\"courseName\":\"" + s[3] + "\",\"cwareID\":\"" + s[4] + "\",\"cwareName\":\"" + s[5]
					+ "\",\"cwareUrl\":\"" + base + s[4] + "/\",\"buy\":\"" + (bought(student, s[0]) ? "1" : "0") + "\"}");
		}
		sendJson(ex, "{\"code\":\"1\",\"subjects\":[" + String.join(",", items) + "]}");
	}

	private synchronized void chapters(HttpExchange ex) throws IOException {
		Map<String, String> q = signed(ex);
		if (q == null) {
			return;
		}
		String courseId = get(q, "classid");
		String[] student = sessions.get(get(q, "sid"));
		boolean open = false;
		if ("2".equals(q.get("GetType")) && student != null && student[0].equals(q.get("UserName"))) {
			for (String[] s : rows("app/subjects.txt")) {
				open |= s[2].equals(courseId) && bought(student, s[0]);
			}
		}
		String media = "http://" + ex.getRequestHeaders().getFirst("Host") + "/cware/media/";
		Map<String, List<String>> videos = new java.util.LinkedHashMap<>();
		Map<String, String> names = new HashMap<>();
		for (String[] c : rows("app/chapters.txt")) {
			if (c[0].equals(courseId)) {
				names.put(c[1], c[2]);
				String url = c[5].isEmpty() ? "" : media + c[5];
				videos.computeIfAbsent(c[1], k -> new ArrayList<>()).add("{\"videoID\":\"" + c[3]
						+ "\",\"title\":\"" + c[4] + "\",\"videoUrl\":\"" + url + "\",\"pointVideoUrl\":\""
						+ url + "\",\"freeFlag\":\"" + (open ? "1" : c[6]) + "\"}");
			}
		}
		List<String> items = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : videos.entrySet()) {
			items.add("{\"chapterID\":\"" + e.getKey() + "\",\"chapterName\":\"" + names.get(e.getKey())
					+ "\",\"videos\":[" + String.join(",", e.getValue()) + "]}");
		}
		sendJson(ex, "{\"code\":\"1\",\"chapters\":[" + String.join(",", items) + "]}");
	}

	private synchronized void register(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			Map<String, String> q = CwareEndpoints.query(ex);
			String key = "1" + "1" + "android" + get(q, "mid") + get(q, "memberkey") + get(q, "level")
					+ get(q, "appKey") + settings.getProperty("PERSONAL_KEY3");
			if (!CwareEndpoints.md5(key).equals(q.get("pkey"))) {
				StubServer.send(ex, 403, "bad pkey");
			} else {
				sendHtml(ex, new String(StubServer.data("app/register.html"), StandardCharsets.UTF_8));
			}
			return;
		}
		Map<String, String> form = CwareEndpoints.params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String name = get(form, "userName");
		String reason = name.isEmpty() || get(form, "password").isEmpty() ? "用户名和密码不能为空"
				: students.containsKey(name) ? "该用户名已被注册" : "";
		String result;
		if (!reason.isEmpty()) {
			result = "{\"code\":\"-1\"}";
		} else {
			String uid = "u" + (students.size() + 1);
			students.put(name, new String[] { name, form.get("password"), uid, "1", "" });
			result = "{\"code\":\"0\",\"userName\":\"" + name + "\",\"pwd\":\"" + encode(form.get("password"))
					+ "\",\"mobile\":\"" + encode(get(form, "mobile")) + "\",\"ssouid\":\"" + uid + "\"}";
		}
		sendHtml(ex, new String(StubServer.data("app/registered.html"), StandardCharsets.UTF_8)
				.replace("%RESULT%", result).replace("%REASON%", reason));
	}

	/** The query, or null after answering 403 when pkey is not md5(PERSONAL_KEY1 + ptime). */
	private Map<String, String> signed(HttpExchange ex) throws IOException {
		Map<String, String> q = CwareEndpoints.query(ex);
		if (!CwareEndpoints.md5(settings.getProperty("PERSONAL_KEY1") + get(q, "ptime")).equals(q.get("pkey"))) {
			StubServer.send(ex, 403, "bad pkey");
			return null;
		}
		return q;
	}

	private static boolean bought(String[] student, String subjectId) {
		return student != null && Arrays.asList(student[4].split(",")).contains(subjectId);
	}

	/** DES with the request key, Base64, then + / = written as . - _ */
	private static String encode(String text) throws IOException {
		byte[] sealed = CwareEndpoints.seal(REQUEST_KEY, text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sealed).replace('+', '.').replace('/', '-').replace('=', '_');
	}

	/** The rows of a data file: fields split at '|', blank and '#' lines left out. */
	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : new String(StubServer.data(name), StandardCharsets.UTF_8).split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", -1));
			}
		}
		return rows;
	}

	static String get(Map<String, String> q, String name) {
		return q.getOrDefault(name, "");
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		StubServer.send(ex, 200, json);
	}

	private static void sendHtml(HttpExchange ex, String html) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		StubServer.send(ex, 200, html);
	}
}

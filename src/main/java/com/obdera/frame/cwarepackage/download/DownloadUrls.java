/*
 * Builds courseware download and playback URLs. buildUrl moves a path or URL onto the resource
 * host and appends the session id. The CwareInfo builders choose which field to use: a field
 * ending in Url is used as it is with "?sid=" appended, while a Path field goes through buildUrl.
 * The alt variants fall back to the doc URL when there is no alt path.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.lib.util.StringUtil;

public class DownloadUrls {

	public static String buildUrl(String url, String sessionId) {

		if (url.startsWith("http")) {
			// Only the port-8080 v host is rewritten; other http or https URLs stay as they are.
			if (url.startsWith("http://v")) {
				url = url.replaceFirst(
						"http://v.cware.example:8080", "http://res.cware.example");
			}
		} else if (url.startsWith("rtsp://real")) {
			url = url.replaceFirst("rtsp://real", "http://res");
		} else if (url.startsWith("/")) {
			url = "http://res.cware.example" + url;
		} else {
			url = "http://res.cware.example/" + url;
		}

		// An empty session id adds no sid parameter.
		if (StringUtil.isNotEmpty(sessionId)) {
			if (url.contains("?")) {
				url += "&sid=" + sessionId;
			} else {
				url += "?sid=" + sessionId;
			}
		}

		return url;
	}

	protected static String buildPlayUrl(CwareInfo cware, String sessionId) {
		String playUrl;

		// When both the play URL and the play path are empty, the empty value is returned as it
		// is.
		if (StringUtil.isEmpty(cware.getPlayUrl())) {
			playUrl = cware.getPlayPath();
			if (StringUtil.isNotEmpty(playUrl)) {
				playUrl = buildUrl(playUrl, sessionId);
			}
		} else {
			// Appends "?sid=" directly, without buildUrl's query check or host rewriting.
			playUrl = cware.getPlayUrl() + "?sid=" + sessionId;
		}

		return playUrl;
	}

	protected static String buildGeneralUrl(CwareInfo cware, String sessionId) {
		String playUrl = cware.getPlayPath();
		if (StringUtil.isNotEmpty(playUrl)) {
			playUrl = buildUrl(playUrl, sessionId);
		} else {
			// Returns "" when there is no play path, unlike buildRawUrl, which passes an empty
			// path through.
			playUrl = "";
		}
		return playUrl;
	}

	protected static String buildDocUrl(CwareInfo cware, String sessionId) {
		String docUrl;

		if (StringUtil.isEmpty(cware.getDocUrl())) {
			docUrl = cware.getDocPath();
			if (StringUtil.isNotEmpty(docUrl)) {
				docUrl = buildUrl(docUrl, sessionId);
			}
		} else {
			docUrl = cware.getDocUrl() + "?sid=" + sessionId;
		}
		return docUrl;
	}

	protected static String buildRawUrl(CwareInfo cware, String sessionId) {
		String docUrl = cware.getDocPath();
		if (StringUtil.isNotEmpty(docUrl)) {
			docUrl = buildUrl(docUrl, sessionId);
		}
		return docUrl;
	}

	protected static String buildAltDocUrl(CwareInfo cware, String sessionId) {
		String altUrl;
		if (StringUtil.isEmpty(cware.getAltUrl())) {
			altUrl = cware.getAltPath();
			if (StringUtil.isNotEmpty(altUrl)) {
				altUrl = buildUrl(altUrl, sessionId);
			} else {
				altUrl = buildDocUrl(cware, sessionId);
			}
		} else {
			altUrl = cware.getAltUrl() + "?sid=" + sessionId;
		}
		return altUrl;
	}

	protected static String buildAltUrl(CwareInfo cware, String sessionId) {
		String altUrl = cware.getAltPath();
		if (StringUtil.isNotEmpty(altUrl)) {
			altUrl = buildUrl(altUrl, sessionId);
		} else {
			altUrl = buildDocUrl(cware, sessionId);
		}
		return altUrl;
	}

	public static String buildUrlByType(CwareInfo cware, int cwareType,
			String sessionId) {
		String cwareUrl = "";
		// Type 1 gives the play URL and type 0 gives the doc or alt doc URL; any other type gives
		// "".
		if (cwareType == 1) {
			cwareUrl = buildPlayUrl(cware, sessionId);
		} else if (cwareType == 0) {
			if (cware.isAlt()) {
				cwareUrl = buildAltDocUrl(cware, sessionId);
			} else {
				cwareUrl = buildDocUrl(cware, sessionId);
			}
		}
		return cwareUrl;
	}

	public static String buildUrlByMode(CwareInfo cware, int type, String sessionId) {
		String cwareUrl = "";
		// The alt flag takes priority over type.
		if (cware.isAlt()) {
			cwareUrl = buildAltUrl(cware, sessionId);
		} else {
			if (type == 1) {
				cwareUrl = buildGeneralUrl(cware, sessionId);
			} else if (type == 0) {
				cwareUrl = buildRawUrl(cware, sessionId);
			}
		}
		return cwareUrl;
	}

}

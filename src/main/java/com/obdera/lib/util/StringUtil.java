/*
 * String helpers: emptiness checks, making text safe for paths and keys, appending encoded query
 * parameters, and replacing the host of a URL.
 */
package com.obdera.lib.util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** 转为可用作路径和键的字符串 */
	public static String normalize(String s) {
		// Each character outside letters, digits, '.', '_' and '-' becomes '_', so "a b/c" gives
		// "a_b_c".
		return s == null ? "" : s.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** 追加 URL 编码的参数 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// If the URL already has a query, the first new parameter is joined with '&'.
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				String value = e.getValue() == null ? "" : e.getValue();
				// Only values are encoded; keys are appended as given, and null values become
				// empty.
				sb.append(sep).append(e.getKey()).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
				sep = '&';
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** 替换地址中的主机，ip 可带端口；地址的其余部分原样保留（可含未编码的字符） */
	public static String replaceIp(String url, String ip) {
		if (isEmpty(ip)) {
			return url;
		}
		return url.replaceFirst(ip.contains(":") ? "://[^/?#]+" : "://[^/?#:]+", "://" + Matcher.quoteReplacement(ip));
	}
}

/*
 * Joins the configured "courseapi" base with the "IP_LIST_INTERFACE" path, adding no separator
 * between them.
 */
package com.obdera.lib.util;

import android.content.Context;

import com.obdera.frame.config.AppConfig;

import java.util.Properties;

/**
 * 接口地址
 */
public class UrlUtil {

	/** 流媒体服务器 IP 列表的地址 */
	public static String getIpListUrl(Context context) {
		Properties properties = AppConfig.getInstance().getProperties();
		return properties.getProperty("courseapi") + properties.getProperty("IP_LIST_INTERFACE");
	}
}

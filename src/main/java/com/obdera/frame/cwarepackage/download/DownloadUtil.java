/*
 * Builds the courseware key URL from the cwareapi property: cwareID, its digest as Mkey, the media
 * type, then extra appended as is, so extra parameters must start with &.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.DigestUtil;

public class DownloadUtil {

	/** 课件密钥的请求地址（与课件包激活同一接口） */
	public static String getKeyUrl(String cwareId, int mediaType, String extra) {
		String url = AppConfig.getInstance().getProperties()
				.getProperty("cwareapi");
		return url + "/Course/getCwareKey?cwareID=" + cwareId + "&Mkey="
				+ DigestUtil.digest(cwareId) + "&mediaType=" + mediaType + extra;
	}
}

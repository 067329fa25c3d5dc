/*
 * Rewrites relative img/ references in handout XML to absolute ones under a base.
 */
package com.obdera.frame.player.paper;

import java.util.regex.Matcher;

public class PaperUtil {

	/** 把讲义中相对的图片地址 img/… 改为视频目录下的本地文件 */
	public static String convert(String paperXml, String videoDir) {
		return absolute(paperXml, "file://" + videoDir);
	}

	/** 把讲义中相对的图片地址 img/… 改为 base 下的地址 */
	public static String absolute(String paperXml, String base) {
		return paperXml.replaceAll("([\"'>])img/",
				"$1" + Matcher.quoteReplacement(base + "/img/"));
	}
}

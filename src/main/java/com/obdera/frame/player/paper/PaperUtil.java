package com.obdera.frame.player.paper;

import java.util.regex.Matcher;

public class PaperUtil {

	/** 把讲义中相对的图片地址 img/… 改为视频目录下的本地文件 */
	public static String convert(String paperXml, String videoDir) {
		return paperXml.replaceAll("([\"'>])img/",
				"$1" + Matcher.quoteReplacement("file://" + videoDir + "/img/"));
	}
}

package com.obdera.med.mobileClass.phone.app.data;

/**
 * 应用常量
 */
public class AppConstants {

	/** 设备 key，启动时由 ModelApplication 设置，用于加解密保存的密码 */
	public static String key = "";

	/** 平台来源，与请求参数 platformSource 相同 */
	public static final String SOURCE = "1";

	/** 本地视频的解密 key 前缀 */
	public static final String LOCAL_VIDEO_KEY = "localvideo";
}

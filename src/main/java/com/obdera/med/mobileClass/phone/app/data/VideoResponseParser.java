package com.obdera.med.mobileClass.phone.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.med.mobileClass.phone.app.entity.VideoAllInfo;

/**
 * 章节缓存的更新时间，按请求的摘要保存
 */
public class VideoResponseParser {

	private final SharedPreferences preferences;

	public VideoResponseParser(Context context) {
		preferences = context.getSharedPreferences("videocache", Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 null */
	public VideoAllInfo parse(String key) {
		String time = preferences.getString(key, null);
		if (time == null) {
			return null;
		}
		VideoAllInfo info = new VideoAllInfo();
		info.setUpdateTime(time);
		return info;
	}

	public void saveUpdateTime(String key, String time) {
		preferences.edit().putString(key, time).commit();
	}
}

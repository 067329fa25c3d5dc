/*
 * Stores one update-time string per key in the shared preferences and reads it back wrapped in a
 * VideoAllInfo.
 */
package com.obdera.med.mobileClass.phone.app.data;

import android.content.Context;

import com.obdera.frame.base.PrefsBase;
import com.obdera.med.mobileClass.phone.app.entity.VideoAllInfo;

/**
 * 章节缓存的更新时间，按请求的摘要保存
 */
public class VideoResponseParser extends PrefsBase {

	public VideoResponseParser(Context context) {
	}

	/** 没有保存过时返回 null */
	public VideoAllInfo parse(String key) {
		// A null default tells an unsaved key apart from a saved empty string.
		String time = preferences.getString(key, null);
		if (time == null) {
			return null;
		}
		VideoAllInfo info = new VideoAllInfo();
		info.setUpdateTime(time);
		return info;
	}

	public void saveUpdateTime(String key, String time) {
		save(key, time);
	}
}

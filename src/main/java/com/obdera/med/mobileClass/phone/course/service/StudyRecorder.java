/*
 * Keeps, per user, courseware and video, the last playback position and the time a video was
 * finished, as preference entries named from the prefix that setVideo builds. setVideo must
 * therefore be called before the other methods.
 */
package com.obdera.med.mobileClass.phone.course.service;

import com.obdera.frame.base.PrefsBase;
import com.obdera.lib.util.DateUtil;

import java.util.Date;

/**
 * 学习记录：当前视频的播放位置与学完时间，保存在本地偏好设置中
 */
public class StudyRecorder extends PrefsBase {

	private String key = "";

	/** 之后的记录都属于这个视频 */
	public void setVideo(String uid, String cwareId, String videoId) {
		key = "study_" + uid + "_" + cwareId + "_" + videoId;
	}

	public int getPosition() {
		return preferences.getInt(key + "_position", 0);
	}

	public void savePosition(int position) {
		preferences.edit().putInt(key + "_position", position).commit();
	}

	/** 学完：记下时间，下次从头播放 */
	public void save() {
		save(key + "_finished", DateUtil.format(new Date()));
		savePosition(0);
	}
}

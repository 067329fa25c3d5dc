/*
 * Checks whether a saved time is less than 24 hours old using DateUtil.minutesSince; the
 * VideoAllInfo overload adds a null check first.
 */
package com.obdera.med.mobileClass.phone.app.util;

import com.obdera.lib.util.DateUtil;
import com.obdera.med.mobileClass.phone.app.entity.VideoAllInfo;

/**
 * 保存的时间是否仍在有效期（24 小时）内
 */
public class ResultChecker {

	private static final int VALID_MINUTES = 24 * 60;

	public static boolean isValid(String time) {
		int minutes = DateUtil.minutesSince(time);
		// Negative counts are rejected as well; 1439 minutes is still valid and 1440 is not.
		return minutes >= 0 && minutes < VALID_MINUTES;
	}

	public static boolean isValid(VideoAllInfo info) {
		return info != null && isValid(info.getUpdateTime());
	}
}

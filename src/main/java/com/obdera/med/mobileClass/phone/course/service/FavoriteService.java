/*
 * Records which courseware items a user has marked as favorites, with one preference entry per
 * item. The value stored is "courseName/title", but isFavorite checks only whether the key is
 * present.
 */
package com.obdera.med.mobileClass.phone.course.service;

import com.obdera.frame.base.PrefsBase;

/**
 * 收藏的课件，保存在本地偏好设置中（键：用户、课程、科目、课件）
 */
public class FavoriteService extends PrefsBase {

	/**
	 * The parameter order differs from the key layout. For example, cware "c1", subject 3, course
	 * "k2" and user "u9" give favorite_u9_k2_3_c1.
	 */
	private static String key(String cwareId, int subjectId, String courseId, String uid) {
		return "favorite_" + uid + "_" + courseId + "_" + subjectId + "_" + cwareId;
	}

	public boolean isFavorite(String cwareId, int subjectId, String uid, String courseId) {
		return preferences.contains(key(cwareId, subjectId, courseId, uid));
	}

	public void addFavorite(String cwareId, String title, int subjectId, String courseId,
			String uid, String courseName) {
		save(key(cwareId, subjectId, courseId, uid), courseName + "/" + title);
	}

	public void removeFavorite(String cwareId, int subjectId, String courseId, String uid) {
		preferences.edit().remove(key(cwareId, subjectId, courseId, uid)).commit();
	}
}

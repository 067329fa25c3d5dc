/*
 * Static fields hold the signed-in state, the user's name, uid and session id, and the chosen
 * subject and course for the whole process. Any code can read or set them. They live only in
 * memory and start as false, 0 or "". Nothing here clears them as a group, so each field is set on
 * its own.
 */
package com.obdera.med.mobileClass.phone.app.entity;

/**
 * 当前登录用户与所选课程，在各界面间共享
 */
public class PageExtra {

	private static boolean loggedIn;
	private static String userName = "";
	/**
	 * Read by RequestFactory for request parameters and by AppPreferences.setSid for the
	 * "<uid>sid" key.
	 */
	private static String uid = "";
	private static String sid = "";
	/**
	 * 0 until a subject is chosen.
	 */
	private static int subjectId;
	private static String courseId = "";
	private static String courseName = "";
	private static boolean purchased;

	public static boolean isLogin() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean loggedIn) {
		PageExtra.loggedIn = loggedIn;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		PageExtra.userName = userName;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String uid) {
		PageExtra.uid = uid;
	}

	public static String getSid() {
		return sid;
	}

	public static void setSid(String sid) {
		PageExtra.sid = sid;
	}

	public static int getSubjectId() {
		return subjectId;
	}

	public static void setSubjectId(int subjectId) {
		PageExtra.subjectId = subjectId;
	}

	public static String getCourseId() {
		return courseId;
	}

	public static void setCourseId(String courseId) {
		PageExtra.courseId = courseId;
	}

	public static String getCourseName() {
		return courseName;
	}

	public static void setCourseName(String courseName) {
		PageExtra.courseName = courseName;
	}

	public static boolean isPurchased() {
		return purchased;
	}

	public static void setPurchased(boolean purchased) {
		PageExtra.purchased = purchased;
	}
}

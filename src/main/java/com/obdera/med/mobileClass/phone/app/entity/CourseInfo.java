/*
 * Holder filled from one entry of the subject list reply. toString gives the course name, so
 * adapters that display toString show it.
 */
package com.obdera.med.mobileClass.phone.app.entity;

/**
 * 科目列表中的一门课程及其课件
 */
public class CourseInfo {

	public int subjectId;
	public String courseId;
	public String courseName;
	public String cwareId;
	public String cwareName;
	public String cwareUrl;
	public boolean purchased;

	@Override
	public String toString() {
		return courseName;
	}
}

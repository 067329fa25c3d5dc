/*
 * Holds the request kinds passed to RequestFactory.create; CourseType has one value.
 */
package com.obdera.med.mobileClass.phone.app.util;

/**
 * RequestFactory 可创建的请求
 */
public class RequestTypes {

	public enum CourseType {
		/** 用户的科目与课程列表 */
		Subject
	}
}

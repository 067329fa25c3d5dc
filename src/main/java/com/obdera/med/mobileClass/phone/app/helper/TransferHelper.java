/*
 * After login, opens the screen whose class name is the first entry of the incoming intent's
 * string array and forwards the whole array. Without that array, or with a class name that is not
 * found, it opens CourseActivity.
 */
package com.obdera.med.mobileClass.phone.app.helper;

import android.app.Activity;
import android.content.Intent;

import com.obdera.med.mobileClass.phone.app.ui.CourseActivity;

/**
 * 登录后转到调用方指定的界面："extra_string_array" 的第一项是目标 Activity 的类名
 */
public class TransferHelper {

	private final Activity activity;

	public TransferHelper(Activity activity) {
		this.activity = activity;
	}

	/** 启动目标界面并传递该数组；没有或类名未知时打开课程列表。不结束当前界面 */
	public void transfer() {
		String[] extras = activity.getIntent().getStringArrayExtra("extra_string_array");
		// The default is built first so that a ClassNotFoundException leaves it in place.
		Intent intent = new Intent(activity, CourseActivity.class);
		if (extras != null && extras.length > 0) {
			try {
				// Class.forName accepts any class; one that is not a declared Activity fails later
				// in startActivity with ActivityNotFoundException.
				intent = new Intent(activity, Class.forName(extras[0]));
				intent.putExtra("extra_string_array", extras);
			} catch (ClassNotFoundException e) {
				// 未知的类名：仍打开课程列表
			}
		}
		activity.startActivity(intent);
	}
}

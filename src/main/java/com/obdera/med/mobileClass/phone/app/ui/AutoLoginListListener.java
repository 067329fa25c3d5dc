/*
 * On a course-list response the courses are ignored; it only triggers LoginAutoActivity's chapter
 * load, the same step AutoLoginErrorListener takes on failure.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.android.volley.Response;
import com.obdera.med.mobileClass.phone.app.entity.CourseInfo;

import java.util.List;

class AutoLoginListListener implements Response.Listener<List<CourseInfo>> {

    final LoginAutoActivity activity;

    AutoLoginListListener(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onResponse(List<CourseInfo> courses) {
	activity.loadVideoChapters();
    }

}

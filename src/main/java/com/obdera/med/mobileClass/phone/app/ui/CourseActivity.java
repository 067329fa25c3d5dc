/*
 * Screen that requests the user's course list through RequestFactory with CourseType.Subject and
 * shows it as simple rows, whose text comes from CourseInfo.toString through ArrayAdapter. Tapping
 * a row copies the course's subject, course, name and purchase fields into PageExtra. It then
 * opens SinglePlayerController with the ids, name and url as extras. The courses field is filled
 * only when the reply arrives, and the click handler indexes it.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.CourseInfo;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.service.RequestFactory;
import com.obdera.med.mobileClass.phone.app.util.RequestTypes.CourseType;
import com.obdera.med.mobileClass.phone.player.ui.SinglePlayerController;

import java.util.List;

/**
 * 我的课程：登录用户的课程列表
 */
public class CourseActivity extends BaseUiActivity {

	ListView courseList;
	/**
	 * The same list the adapter wraps, so a row position indexes it directly.
	 */
	List<CourseInfo> courses;

	@Override
	protected void initView() {
		setContentView(R.layout.course_layout);
		courseList = (ListView) findViewById(R.id.course_list);
	}

	@Override
	protected void initData() {
		BaseApplication.getInstance().addToRequestQueue(RequestFactory.getInstance().create(this,
				CourseType.Subject, new Response.Listener<List<CourseInfo>>() {
					@Override
					public void onResponse(List<CourseInfo> list) {
						courses = list;
						courseList.setAdapter(new ArrayAdapter<CourseInfo>(uiContext,
								android.R.layout.simple_list_item_1, list));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast is shown and the list stays empty.
						MyToast.showToast(uiContext, "课程加载失败");
					}
				}, null));
	}

	@Override
	protected void bindListeners() {
		initHeadBar("我的课程");
		initMenuButton();
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks can only come from rows of the adapter, which wraps this same list, so
				// the position is in range.
				CourseInfo course = courses.get(position);
				PageExtra.setSubjectId(course.subjectId);
				PageExtra.setCourseId(course.courseId);
				PageExtra.setCourseName(course.courseName);
				PageExtra.setPurchased(course.purchased);
				// The cwID extra is filled with courseId, while cwareID gets cwareId.
				startActivity(new Intent(uiContext, SinglePlayerController.class)
						.putExtra("cwID", course.courseId).putExtra("cwareID", course.cwareId)
						.putExtra("cwareName", course.cwareName).putExtra("cwareUrl", course.cwareUrl));
			}
		});
	}
}

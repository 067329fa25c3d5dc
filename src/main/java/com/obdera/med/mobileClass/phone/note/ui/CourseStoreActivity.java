/*
 * An activity that does nothing beyond handing its title to TitleActivity.
 */
package com.obdera.med.mobileClass.phone.note.ui;

import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 课程收藏
 */
public class CourseStoreActivity extends TitleActivity {

	public CourseStoreActivity() {
		super("课程收藏");
	}
}

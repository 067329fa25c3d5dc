/*
 * Main-thread handler for ShoppingOrderActivity. It receives the delayed messages posted by
 * scheduleFinish and scheduleReturnToCourse, and the activity also passes it to its DataLoader.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdera.med.mobileClass.phone.app.ui.CourseActivity;

class OrderResultHandler extends Handler {
	final ShoppingOrderActivity activity;

	OrderResultHandler(ShoppingOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Progress is hidden for every message, including codes that neither case below handles.
		activity.hideProgress();
		switch (msg.what) {
		case 10010:// 关闭界面
			activity.finish();
			break;
		// Code 10 comes from scheduleReturnToCourse. The order screen is finished right after
		// CourseActivity starts, so pressing back does not return to it.
		case 10:
			// 返回课程
			Intent i = new Intent(activity.getApplicationContext(),
					CourseActivity.class);
			activity.startActivity(i);
			activity.finish();
			break;
		default:
			break;
		}
	}
}

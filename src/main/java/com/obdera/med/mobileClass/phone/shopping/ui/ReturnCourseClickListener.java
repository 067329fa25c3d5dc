/*
 * Handles the positive button of the payment-success dialog. It cancels the dialog, shows a
 * progress message, and has scheduleFinish post code 10010, so OrderResultHandler finishes the
 * activity three seconds later.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.content.DialogInterface;

class ReturnCourseClickListener implements DialogInterface.OnClickListener {
	final ShoppingOrderActivity activity;

	ReturnCourseClickListener(ShoppingOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.showProgress("\u6b63\u5728\u4e3a\u60a8\u5f00\u8bfe,\u8bf7\u7a0d\u7b49...");
		activity.scheduleFinish();
	}
}

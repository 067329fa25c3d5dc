/*
 * Handler for ShoppingActivity that reacts to any message the same way, by hiding the progress
 * indicator, and ignores the message contents.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.os.Handler;
import android.os.Message;

class ShoppingHandler extends Handler {
	final ShoppingActivity activity;

	ShoppingHandler(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
	}
}

/*
 * Handles the cancel button of ShoppingOrderActivity's retry dialog: a click only cancels the
 * dialog, so the order screen stays as it is.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ShoppingOrderActivity activity;

	CancelClickListener(ShoppingOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// 取消
		dialog.cancel();
	}
}

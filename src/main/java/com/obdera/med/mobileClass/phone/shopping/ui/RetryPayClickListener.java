/*
 * Handles the retry button of the payment-failure dialog: it cancels the dialog and calls pay()
 * again, which rechecks login and network before repeating the current payType.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.content.DialogInterface;

class RetryPayClickListener implements DialogInterface.OnClickListener {
	final ShoppingOrderActivity activity;

	RetryPayClickListener(ShoppingOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// 重新支付
		dialog.cancel();
		activity.pay();
	}
}

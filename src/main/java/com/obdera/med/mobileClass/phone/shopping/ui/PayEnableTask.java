/*
 * Makes ShoppingOrderActivity's pay button clickable again one second after submitOrder disables
 * it, which absorbs repeated taps.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.os.AsyncTask;
import android.os.SystemClock;

class PayEnableTask extends AsyncTask<Object, Object, Object> {
	final ShoppingOrderActivity activity;

	PayEnableTask(ShoppingOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Object result) {
		// onPostExecute runs on the UI thread, so the button can be changed here once the
		// background sleep ends.
		activity.payButton.setClickable(true);
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		SystemClock.sleep(1000);
		return null;
	}
}

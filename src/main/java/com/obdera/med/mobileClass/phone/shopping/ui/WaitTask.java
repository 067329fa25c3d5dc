/*
 * Sleeps 240 ms off the UI thread, then calls onDelayFinished on the given ShoppingBaseActivity
 * from onPostExecute, which runs on the UI thread.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.os.AsyncTask;
import android.os.SystemClock;

class WaitTask extends AsyncTask<Object, Object, Object> {
	final ShoppingBaseActivity activity;

	WaitTask(ShoppingBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Object result) {
		// This is reached only after doInBackground returns. A cancelled task never reaches
		// onPostExecute, so onDelayFinished is not called in that case.
		activity.onDelayFinished();
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		SystemClock.sleep(240);
		return false;
	}
}

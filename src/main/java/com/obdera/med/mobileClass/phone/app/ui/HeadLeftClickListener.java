/*
 * Makes RegisterWebActivity's header back button step back through the WebView's history first,
 * closing the activity only when there is no earlier page.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.view.View;

import com.obdera.med.mobileClass.phone.R;

class HeadLeftClickListener implements View.OnClickListener {

	final RegisterWebActivity activity;

	HeadLeftClickListener(RegisterWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			if (activity.registerView.getWebView().canGoBack()) {
				activity.registerView.getWebView().goBack();
			} else {
				activity.finish();
			}
			break;
		}
	}

}

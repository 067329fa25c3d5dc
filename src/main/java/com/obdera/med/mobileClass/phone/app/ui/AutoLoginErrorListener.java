/*
 * When its Volley request fails, LoginAutoActivity still goes on to load video chapters, so the
 * error does not stop the flow.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AutoLoginErrorListener implements Response.ErrorListener {

	final LoginAutoActivity activity;

	AutoLoginErrorListener(LoginAutoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.loadVideoChapters();
	}

}

/*
 * When the chapter request fails, dismisses the login progress indicator and finishes
 * LoginAutoActivity without setting any result intent.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AutoChaptersErrorListener implements Response.ErrorListener {

    final LoginAutoActivity activity;

    AutoChaptersErrorListener(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
	activity.loginView.dismissProgress();
	activity.finish();
    }

}

/*
 * Routes clicks on LoginAutoActivity's header back button, login button and register row by view
 * id; other ids do nothing.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.med.mobileClass.phone.R;

class AutoLoginClickListener implements View.OnClickListener {

    final LoginAutoActivity activity;

    AutoLoginClickListener(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	Intent intent = null;
	switch (v.getId()) {
	case R.id.head_left:
	    activity.finish();
	    break;
	case R.id.login_btn:
	    activity.doLogin();
	    activity.loginView.hideSoftInput(v.getWindowToken());
	    break;
	case R.id.ll_regist:
	    intent = new Intent(activity.context, RegisterWebActivity.class);
	    activity.startActivity(intent);
	    // The register screen replaces this activity, because finish runs right after it is
	    // started.
	    activity.finish();
	    break;
	}
    }

}

/*
 * Routes clicks on LoginActivity's header back button, login button and register row by view id;
 * other ids are ignored.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.trylisten.ui.TryListenActivity;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	Intent intent = null;
	switch (v.getId()) {
	case R.id.head_left:
	    // A fromType of 107 reopens TryListenActivity before this screen closes; any other value
	    // just closes it.
	    if (activity.fromType == 107) {
		intent = new Intent(activity.context, TryListenActivity.class);
		activity.startActivity(intent);
	    }
	    activity.finish();
	    break;
	case R.id.login_btn:
	    activity.doLogin();
	    activity.loginView.hideSoftInput(v.getWindowToken());
	    break;
	case R.id.ll_regist:
	    intent = new Intent(activity.context, RegisterWebActivity.class);
	    // Registration starts for a result, so LoginActivity stays open, and the transfer source
	    // and this activity's own string array are passed along.
	    intent.putExtra("extra_from_transfer", activity.transferFrom);
	    intent.putExtra("extra_string_array",
		    activity.getIntent().getStringArrayExtra(
			    "extra_string_array"));
	    activity.startActivityForResult(intent, 0);
	    break;
	}
    }

}

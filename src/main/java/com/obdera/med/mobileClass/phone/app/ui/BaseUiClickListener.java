/*
 * Picks the action from the user menu's login button label: if it reads 注销 the user is logged out;
 * any other label opens LoginActivity and closes the menu.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.view.View;

class BaseUiClickListener implements View.OnClickListener {

    final BaseUiActivity activity;

    BaseUiClickListener(BaseUiActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	if ("注销".equals(activity.userMenu.getLoginButton().getText())) {
	    activity.logout();
	} else {
	    Intent intent = new Intent(activity.uiContext, LoginActivity.class);
	    activity.startActivity(intent);
	    activity.userMenu.dismiss();
	}
    }

}

/*
 * Closes PathActivity when the attached view is clicked, whichever view that is.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final PathActivity activity;

    BackClickListener(PathActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	activity.finish();
    }
}

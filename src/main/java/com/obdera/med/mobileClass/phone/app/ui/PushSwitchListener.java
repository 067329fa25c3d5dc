/*
 * Keeps the stored push flag and PushController's state in line with the switch. Checked saves
 * true and passes 0x08 and 22; unchecked saves false and passes 0x00 and 23. Each change writes
 * the preference first.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.widget.CompoundButton;

import com.obdera.frame.jpush.manager.PushController;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    PushSwitchListener(SettingActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	if (isChecked) {
	    AppPreferences.getInstance().setPushEnabled(true);
	    PushController.getInstance().setPushState(activity.uiContext, 0x08, 22);
	} else {
	    AppPreferences.getInstance().setPushEnabled(false);
	    PushController.getInstance().setPushState(activity.uiContext, 0x00, 23);
	}
    }

}

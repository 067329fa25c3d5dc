/*
 * Writes "1" when checked and "0" when unchecked through setToggleThreeValue on each change, so
 * the preference holds the state as text rather than a boolean.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.widget.CompoundButton;

import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class SettingToggleThreeListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    SettingToggleThreeListener(SettingActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	if (isChecked) {
	    AppPreferences.getInstance().setToggleThreeValue("1");
	} else {
	    AppPreferences.getInstance().setToggleThreeValue("0");
	}
    }
}

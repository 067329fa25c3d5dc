/*
 * Writes the switch's checked state through setSpeedEnabled on each change, true when checked and
 * false otherwise, so the stored value follows the last toggle.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.widget.CompoundButton;

import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class SettingToggleTwoListener implements CompoundButton.OnCheckedChangeListener {

	final SettingActivity activity;

	SettingToggleTwoListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AppPreferences.getInstance().setSpeedEnabled(true);
		} else {
			AppPreferences.getInstance().setSpeedEnabled(false);
		}
	}

}

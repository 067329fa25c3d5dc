/*
 * Stores the key-bit choice from a two-item dialog: item 0 saves 0 and shows 16位, any other index
 * saves 1 and shows 32位, then the dialog closes.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.DialogInterface;

import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class KeyBitDialogListener implements DialogInterface.OnClickListener {

    final SettingActivity activity;

    KeyBitDialogListener(SettingActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (which == 0) {
	    AppPreferences.getInstance().setKeyBit(0);
	    activity.bitText.setText("16位");
	} else {
	    AppPreferences.getInstance().setKeyBit(1);
	    activity.bitText.setText("32位");
	}
	dialog.dismiss();
    }

}

/*
 * Stores the play-type choice from a two-item dialog: item 0 saves 0 and shows the video label,
 * any other index saves 1 and shows the audio label, and the dialog closes.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.DialogInterface;

import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class PlayTypeDialogListener implements DialogInterface.OnClickListener {

	final SettingActivity activity;

	PlayTypeDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			AppPreferences.getInstance().setPlayType(0);
			activity.playTypeText.setText("视频");
		} else {
			AppPreferences.getInstance().setPlayType(1);
			activity.playTypeText.setText("音频");
		}
		dialog.dismiss();
	}

}

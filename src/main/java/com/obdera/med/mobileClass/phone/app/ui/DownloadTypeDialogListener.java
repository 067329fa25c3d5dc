/*
 * Stores the download-type choice from a two-item dialog: item 0 saves 0 and shows the video
 * label, any other index saves 1 and shows the audio label, then the dialog closes.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.DialogInterface;

import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

class DownloadTypeDialogListener implements DialogInterface.OnClickListener {

	final SettingActivity activity;

	DownloadTypeDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			AppPreferences.getInstance().setDownloadType(0);
			activity.downloadTypeText.setText("视频");
		} else {
			AppPreferences.getInstance().setDownloadType(1);
			activity.downloadTypeText.setText("音频");
		}
		dialog.dismiss();
	}

}

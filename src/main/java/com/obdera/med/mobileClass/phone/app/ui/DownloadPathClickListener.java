/*
 * Lets the user pick a download storage root on SettingActivity. Paths are looked up only while
 * the activity's cached array is null and are then shared with DownloadPathDialogListener, which
 * indexes them by the tapped item. With exactly one path only a toast is shown.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obdera.lib.util.StorageUtil;
import com.obdera.lib.widget.MyToast;

class DownloadPathClickListener implements View.OnClickListener {

	final SettingActivity activity;

	DownloadPathClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.storagePaths == null) {
			activity.storagePaths = StorageUtil.getStoragePaths();
		}
		// If the lookup still returns null, the click does nothing.
		if (activity.storagePaths != null) {
			if (activity.storagePaths.length == 1) {
				MyToast.showCenteredToast(activity.uiContext, "仅识别1张存储卡，无法修改下载路径！");
			} else {
				new AlertDialog.Builder(activity.uiContext)
						.setTitle("请选择默认下载路径")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(activity.storagePaths, -1,
								new DownloadPathDialogListener(this))
						.setNegativeButton("取消", null).show();
			}
		}
	}

}

/*
 * Applies the storage root chosen in the download-path dialog. The root at index which is joined
 * with the configured downloadpath and downloadnomediapath properties and both directories are
 * created. The new path is kept only if the download directory exists and reports free space. The
 * dialog closes in every case.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.DialogInterface;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StorageUtil;
import com.obdera.lib.util.SystemUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Properties;

class DownloadPathDialogListener implements DialogInterface.OnClickListener {

	final DownloadPathClickListener dialogOwner;

	DownloadPathDialogListener(DownloadPathClickListener owner) {
		this.dialogOwner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Properties properties = AppConfig.getInstance().getProperties();
		String storePath = dialogOwner.activity.storagePaths[which];
		String downloadPath = storePath + File.separator
				+ properties.getProperty("downloadpath");
		String cachePath = storePath + File.separator
				+ properties.getProperty("downloadnomediapath");
		FileUtil.mkdirs(downloadPath);
		FileUtil.mkdirs(cachePath);
		if (new File(downloadPath).exists()) {
			long size = StorageUtil.getAvailableSize(downloadPath);
			// Zero or negative free space counts as unusable, so the labels and DownloadPrefs keep
			// the previous path; for example, 512 is shown as 512M.
			if (size > 0) {
				dialogOwner.activity.freeSpaceText
						.setText(String.valueOf(size) + "M");
				dialogOwner.activity.downloadPathText.setText(downloadPath);
				DownloadPrefs.getInstance().setDownloadPath(downloadPath);
			} else {
				MyToast.showCenteredToast(dialogOwner.activity.uiContext,
						"修改下载路径失败！");
			}
		} else {
			// A download directory that could not be created gets a separate message on KitKat and
			// above.
			if (SystemUtil.isKitKatOrAbove()) {
				MyToast.showCenteredToast(dialogOwner.activity.uiContext,
						"Android 4.4不支持读写外置SD卡！");
			} else {
				MyToast.showCenteredToast(dialogOwner.activity.uiContext,
						"修改下载路径失败！");
			}
		}
		dialog.dismiss();
	}

}

/*
 * Handles DownloadManager completion broadcasts for UpdateDownAppService. It ignores other
 * downloads, clears the service's progress notification, resolves the downloaded file's URI and
 * hands it to the installer before stopping the service.
 */
package com.obdera.frame.jpush.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
	final UpdateDownAppService service;

	DownloadCompleteReceiver(UpdateDownAppService service) {
		this.service = service;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {
		if (intent != null
				&& intent.getAction().equals(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			long completeDownLoadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// The broadcast fires for every download, so only the id saved by startDownload is
			// handled.
			if (completeDownLoadId != service.downloadId) {
				return;
			}
			service.cancelNotification();
			Uri uri = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				uri = service.downloadManager
						.getUriForDownloadedFile(completeDownLoadId);
			} else {
				// Older releases rebuild the path from the same file name the request used as its
				// destination.
				uri = Uri.fromFile(new File(Environment
						.getExternalStoragePublicDirectory("/download/")
						+ "/"
						+ UpdateDownAppService.apkFileName));
			}
			service.installApk(uri);
			service.stopSelf();
		}

	}
}

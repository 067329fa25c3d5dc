/*
 * Watches the download provider and, on each change, queries the service's current download and
 * pushes its percentage into the service's progress notification.
 */
package com.obdera.frame.jpush.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;

class DownloadProgressObserver extends ContentObserver {
	final UpdateDownAppService service;

	DownloadProgressObserver(UpdateDownAppService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		DownloadManager.Query query = new DownloadManager.Query();
		// Because of the filter on downloadId, a change from any other download only triggers a
		// re-read of this one.
		query.setFilterById(service.downloadId);
		Cursor downLoadCursor = service.downloadManager.query(query);
		if (downLoadCursor != null) {
			downLoadCursor.moveToFirst();
			if (downLoadCursor.isAfterLast() == false) {
				// The percentage is bytes so far over total bytes, times 100 and truncated. For
				// example, 512 of 2048 bytes gives 0.25 × 100 = 25.
				int downloadedPercent = (int) (downLoadCursor
						.getLong(downLoadCursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 1f / downLoadCursor
								.getLong(downLoadCursor
										.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) * 100f);
				service.updateProgress(downloadedPercent);

			}
			downLoadCursor.close();
		}
	}
}

/*
 * Downloads an APK through the system DownloadManager and reports its progress in its own
 * notification. onCreate registers a completion receiver and a content observer, which both read
 * downloadManager and downloadId; onStart sets these before enqueueing. onDestroy unregisters
 * both. The observer feeds updateProgress, while the receiver cancels the notification, calls
 * installApk and stops the service.
 */
package com.obdera.frame.jpush.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obdera.R;
import com.obdera.frame.jpush.util.ProviderUtils;

public class UpdateDownAppService extends Service {
	/** 下载服务id */
	protected static final int NID = 123123120;
	DownloadManager downloadManager;
	long downloadId;
	BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(
			this);
	ContentObserver downloadObserver = new DownloadProgressObserver(this,
			new Handler());
	private String title;
	private Notification.Builder notificationBuilder;
	private NotificationManager notificationManager;
	/**
	 * Computed once when the class loads, so every download in the process writes to the same file
	 * name, which DownloadCompleteReceiver also uses.
	 */
	static String apkFileName = System.currentTimeMillis() + ".apk";

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadCompleteReceiver, filter);
		// The observer listens to the download provider's own content URI, including descendants,
		// so progress changes on enqueued downloads trigger onChange.
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true,
				downloadObserver);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			this.stopSelf();
			return;
		}
		title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		// downloadManager must be assigned before isDownloading and startDownload, since both use
		// it.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		// The download runs only over Wi-Fi and never while roaming.
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(url)));
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// The system download notification is hidden on newer releases; startDownload posts
			// its own progress notification instead.
			request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
		}
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
		request.setTitle(title);

		// If a download of the same URI is already running, a toast is shown instead of enqueueing
		// a second one.
		if (isDownloading(uri)) {
			Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				startDownload(title, request);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"请在[程序管理器]中开启[下载管理器]!", Toast.LENGTH_SHORT).show();
				ProviderUtils.openDownloadSettings(getApplicationContext(),
						"com.android.providers.downloads");
				stopSelf();

			}
		}
	}

	@Override
	public void onDestroy() {
		if (downloadCompleteReceiver != null) {
			unregisterReceiver(downloadCompleteReceiver);
		}
		if (downloadObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					downloadObserver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	void installApk(Uri uri) {
		try {
			Intent installintent = new Intent(Intent.ACTION_VIEW);
			installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installintent.setDataAndType(
					uri,
					"application/vnd.android.package-archive");
			this.startActivity(installintent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isDownloading(Uri uri) {
		boolean isDownloading = false;
		Query query = new Query();
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Uri downIngUri = Uri.parse(cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_URI)));
				if (downIngUri.equals(uri)) {
					isDownloading = true;
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
			Log.v("DOWN", String.format("%s is downloading.return %s.",
					uri.toString(), String.valueOf(isDownloading)));
		}

		return isDownloading;
	}

	protected void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(NID);
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startDownload(String title, Request request) {
		downloadId = downloadManager.enqueue(request);

		// The bar starts indeterminate, with max 100 and progress 0, and updateProgress later
		// switches it to a determinate bar.
		notificationBuilder = new Notification.Builder(this);

		notificationBuilder.setOngoing(true)
				.setContentTitle(title)
				.setProgress(100, 0, true)
				.setSmallIcon(R.drawable.ic_launcher);
		Notification notification = notificationBuilder.build();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NID, notification);
	}

	public void updateProgress(int progress) {
		// Progress events that arrive before startDownload has built the notification are dropped.
		if (notificationBuilder == null) {
			return;
		}
		notificationBuilder.setProgress(100, progress, false);
		notificationManager.notify(NID, notificationBuilder.build());
	}

}

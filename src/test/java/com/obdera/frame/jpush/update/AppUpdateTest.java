/*
 * Covers the update flow. DownLoadDailog shows a title and the message rendered and trimmed, then
 * passes title and URL to UpdateDownAppService. The service queues one Wi-Fi-only DownloadManager
 * request into the Download folder and shows an indeterminate notification. It tracks progress
 * through changes to the downloads content. On a successful completion broadcast for its own id,
 * it clears the notification, starts the package installer and stops. A shadow subclass replaces
 * DownloadManager queries so the service's cursor calls work.
 */
package com.obdera.frame.jpush.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obdera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The update dialog and the update download service, as started by the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppUpdateTest.ShadowDownloads.class)
public class AppUpdateTest {

	/** ShadowDownloadManager's cursor lacks isAfterLast, which the service calls: copy its rows to a MatrixCursor. */
	@Implements(DownloadManager.class)
	public static class ShadowDownloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			Cursor rows = super.query(query);
			// Copies five columns: id, status, URI, total bytes and bytes so far; getColumnIndex
			// on the copy returns -1 for any other column.
			MatrixCursor copy = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID,
					DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_URI,
					DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR });
			// moveToFirst is false on an empty result, so the service then gets an empty cursor.
			for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
				copy.addRow(new Object[] { rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)),
						rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
						rows.getString(rows.getColumnIndex(DownloadManager.COLUMN_URI)),
						rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
						rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) });
			}
			// The shadow's cursor is closed here because only the copy leaves this method.
			rows.close();
			return copy;
		}
	}

	private static final String URL = "http://127.0.0.1:18066/app/update.apk";
	/**
	 * Expected in the dialog and the notification, though the dialog intent carries no title, so
	 * the dialog supplies it without an extra.
	 */
	private static final String TITLE = "医学课堂 升级提醒";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private DownLoadDailog dialog() {
		Intent intent = new Intent(app, DownLoadDailog.class)
				.putExtra("NOTIFICATION_URI", URL)
				.putExtra("NOTIFICATION_MESSAGE", " <b>修复了播放问题</b> ");
		return Robolectric.buildActivity(DownLoadDailog.class, intent).setup().get();
	}

	private ServiceController<UpdateDownAppService> service() {
		Intent intent = new Intent(app, UpdateDownAppService.class)
				.putExtra("title", TITLE).putExtra("url", URL);
		// Only create() runs here, so each test chooses when onStartCommand runs and with which
		// start id.
		return Robolectric.buildService(UpdateDownAppService.class, intent).create();
	}

	@Test
	public void dialogShowsUpdateAndDownloadStartsService() {
		DownLoadDailog dialog = dialog();
		assertEquals(TITLE, ((TextView) dialog.findViewById(R.id.activity_dailog_title)).getText().toString());
		assertEquals("修复了播放问题", ((TextView) dialog.findViewById(R.id.activity_dailog_msg)).getText().toString());

		dialog.findViewById(R.id.activity_dailog_download).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDownAppService.class.getName(), started.getComponent().getClassName());
		assertEquals(TITLE, started.getStringExtra("title"));
		assertEquals(URL, started.getStringExtra("url"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void cancelClosesDialog() {
		DownLoadDailog dialog = dialog();
		dialog.findViewById(R.id.activity_dailog_cancel).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceDownloadsShowsProgressAndInstalls() {
		// startCommand enqueues the request; downloadManager and downloadId are read straight from
		// the service's fields.
		UpdateDownAppService service = service().startCommand(0, 1).get();
		ShadowRequest request = shadowOf(shadowOf(service.downloadManager).getRequest(service.downloadId));
		assertEquals(Uri.parse(URL), request.getUri());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertTrue(request.getDestination().getPath().contains("/Download/"));
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification shown = notifications.getNotification(UpdateDownAppService.NID);
		assertEquals(TITLE, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// No size is known yet, so the progress starts out indeterminate.
		assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
		// A completion for another id (downloadId + 1) must be ignored, and the service keeps
		// running.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(service).isStoppedBySelf());

		request.setTotalSize(200);
		request.setBytesSoFar(100);
		// The change notice on the downloads URI makes the service requery: 100 of 200 bytes shows
		// 50 percent.
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, notifications.getNotification(UpdateDownAppService.NID)
				.extras.getInt(Notification.EXTRA_PROGRESS));

		// Only a successful completion of its own id removes notification NID, starts an
		// ACTION_VIEW for the APK type whose data URI ends in downloadId, and stops the service.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications.getNotification(UpdateDownAppService.NID));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(service.downloadId, ContentUris.parseId(install.getData()));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void urlAlreadyDownloadingOnlyShowsToast() {
		// A second start with the same URL on the running service shows the downloading toast and
		// enqueues nothing more.
		ServiceController<UpdateDownAppService> controller = service().startCommand(0, 1);
		controller.startCommand(0, 2);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(controller.get().downloadManager).getRequestCount());

		// A new instance with the same URL also leaves the request count at 1 and stops on the
		// completion broadcast for its downloadId.
		UpdateDownAppService other = service().startCommand(0, 3).get();
		assertEquals(1, shadowOf(other.downloadManager).getRequestCount());
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other.downloadId));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(other).isStoppedBySelf());
	}
}

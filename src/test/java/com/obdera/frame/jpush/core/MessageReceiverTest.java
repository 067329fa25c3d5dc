/*
 * Sends JPush broadcasts to the app's own package and idles the main looper so the receivers
 * declared in the manifest handle them. The push history is then read through the content provider
 * whose URI comes from the AppConfig property URI_JPUSH_HISTORY. In these tests, a custom message
 * is saved, the action in its extra JSON selects a PushCommand class to run, and the row's state
 * becomes 1. A notification is only saved at state 0 until it is opened.
 */
package com.obdera.frame.jpush.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.jpush.update.DownLoadDailog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts through the manifest's MessageReceiver, history through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private static final String URL = "http://127.0.0.1:18066/app/update.apk";
	private Application app;

	/** A command class named by a property, as PushCommandFactory looks it up. */
	public static class RecordCommand extends PushCommand {
		/**
		 * Static because the factory creates the instance itself, leaving the test no object to
		 * inspect.
		 */
		static String ran;

		@Override
		public void execute(Context context) {
			ran = data;
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void push(String action, String msgId, String extra) {
		// setPackage limits delivery to this app; the message id keys the history row and the
		// extra carries the action JSON.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, msgId).putExtra(JPushInterface.EXTRA_TITLE, "通知").putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "有新版本").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idling runs the receiver and anything it posts before the asserts read results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Cursor history(String msgId) {
		String uri = AppConfig.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY");
		Cursor c = app.getContentResolver().query(Uri.parse(uri), null, "msg_id=?",
				new String[] { msgId }, null);
		// Exactly one row per message id, so a missing or duplicate save fails here.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		return c;
	}

	private int state(String msgId) {
		Cursor c = history(msgId);
		return c.getInt(c.getColumnIndexOrThrow("state"));
	}

	@Test
	public void customMessageIsSavedRunAndMarkedDone() {
		// The update action with an APK URL runs the built-in command, which opens DownLoadDailog
		// with the URL and the pushed message.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m1", "{\"action\":\"update\",\"data\":\"" + URL + "\"}");

		Cursor c = history("m1");
		assertEquals("update", c.getString(c.getColumnIndexOrThrow("action")));
		assertEquals(URL, c.getString(c.getColumnIndexOrThrow("data")));
		assertEquals(1, state("m1"));
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DownLoadDailog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(URL, dialog.getStringExtra("NOTIFICATION_URI"));
		assertEquals("有新版本", dialog.getStringExtra("NOTIFICATION_MESSAGE"));
	}

	@Test
	public void actionPropertyNamesTheCommandClass() {
		// Maps the action name record to RecordCommand, so the factory resolves the class through
		// AppConfig.
		AppConfig.getInstance().getProperties().setProperty("record", RecordCommand.class.getName());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m2", "{\"action\":\"record\",\"data\":\"abc\"}");

		assertEquals("abc", RecordCommand.ran);
		assertEquals(1, state("m2"));
		// No activity starts: only the named command ran.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationIsOnlySavedThenOpenedIsReportedAndRun() {
		// Receiving only saves the row at state 0; opening then reports the id to JPush, sets
		// state 1 and starts the app's launcher activity.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m3", "{}");
		assertEquals(0, state("m3"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(JPushInterface.opened.contains("m3"));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "m3", "{}");
		assertTrue(JPushInterface.opened.contains("m3"));
		assertEquals(1, state("m3"));
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(app.getPackageName(), launcher.getPackage());

		// A null extra is still saved at state 0 rather than dropped.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m4", null);
		assertEquals(0, state("m4"));
	}

	@Test
	public void bootCompletedStartsThePushClient() {
		// Cleared first, so the assert shows the boot broadcast started the client.
		JPushInterface.running = false;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.running);
	}
}

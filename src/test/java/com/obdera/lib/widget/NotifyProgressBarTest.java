/*
 * Posts a progress notification and checks the two texts in its content view, then cancels it. The
 * bar posts under notification id 200, which the test reads back from the shadowed
 * NotificationManager.
 */
package com.obdera.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyProgressBarTest {

	@Test
	public void progressIsPostedAndCancelled() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifyProgressBar bar = new NotifyProgressBar(app, "下载", R.drawable.ic_launcher);

		// The bar shows the number with a percent sign, so 37 appears as "37%"; the message goes
		// into its own text view.
		bar.updateProgress(37, "内科学 第一讲");

		Notification notification = shadowOf(manager).getNotification(200);
		// The RemoteViews are inflated into a real view tree so the shown texts can be read by
		// view id.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("37%", text(shown, R.id.notify_textView));
		assertEquals("内科学 第一讲", text(shown, R.id.msg_textView));

		bar.cancelNotification();
		// Cancelling removes id 200 from the manager, so a lookup for it now returns null.
		assertNull(shadowOf(manager).getNotification(200));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

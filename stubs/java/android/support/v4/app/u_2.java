package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the obfuscated notification-compat class of the support library the app was
 * built with: its builder d, backed by android.app.Notification.Builder.
 */
public class u_2 {

	public static class d {
		private final Notification.Builder builder;

		public d(Context context) {
			builder = new Notification.Builder(context);
		}

		public d a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public d a(int max, int progress, boolean indeterminate) {
			builder.setProgress(max, progress, indeterminate);
			return this;
		}

		public d a(int smallIcon) {
			builder.setSmallIcon(smallIcon);
			return this;
		}

		public Notification a() {
			return builder.build();
		}
	}
}

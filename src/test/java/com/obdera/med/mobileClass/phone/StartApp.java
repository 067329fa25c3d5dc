/*
 * Starts the stub backend, builds the launcher activity that the package manager names for this
 * package, and prints the visible view tree. The launcher class is found through reflection on the
 * launch intent's component, and the intent is passed on to the activity. The stub is stopped in a
 * finally block, so it is stopped even when the launch throws.
 */
package com.obdera.med.mobileClass.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the stub backend, the manifest's application (created by
 * Robolectric) and its launcher activity; then prints what the screen shows. Run with
 * {@code mvn -B -ntp test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The stub starts before the activity is built, so requests made while the activity is
		// being set up can reach it.
		StubServer stub = StubServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launch intent gives only a class name, so it is loaded and cast to an Activity
			// type for Robolectric.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class
					.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("Application: " + app.getClass().getName() + ", backend " + stub.baseUrl());
			System.out.println("Screen: " + launcher.getName());
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			stub.stop();
		}
	}

	/**
	 * Walks the tree depth first and indents each child two spaces more than its parent. An
	 * invisible view is skipped together with all of its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				// An id with no resource entry, such as one set at runtime, makes this throw, and
				// then the number itself is printed.
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = " #" + view.getId();
			}
		}
		// Only TextViews and their subclasses, such as buttons, get their text printed in quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

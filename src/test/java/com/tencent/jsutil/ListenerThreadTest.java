/*
 * Checks that PackIUiListener and a JsTokenListener subclass pass complete, error and cancel
 * callbacks made on a worker thread to the main looper, in call order. record asserts that it runs
 * on the main looper with the exact object that was reported. reportFromWorker joins the worker,
 * confirms that nothing has run yet, and then idles the main looper.
 */
package com.tencent.jsutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Callbacks reported on another thread reach the listener on the thread that created the wrapper. */
@RunWith(RobolectricTestRunner.class)
public class ListenerThreadTest {

	/**
	 * Callbacks are logged here in arrival order, to be compared after the idle.
	 */
	private final List<String> calls = new ArrayList<>();
	private final JSONObject response = new JSONObject();
	private final UiError error = new UiError();

	private void record(String call, Object value, Object expected) {
		assertEquals(Looper.getMainLooper(), Looper.myLooper());
		assertEquals(expected, value);
		calls.add(call);
	}

	private void reportFromWorker(IUiListener listener) throws InterruptedException {
		Thread worker = new Thread(() -> {
			listener.onComplete(response);
			listener.onError(error);
			listener.onCancel();
		});
		worker.start();
		worker.join();
		// Nothing may have run before the idle, which shows delivery is queued rather than made
		// directly on the worker.
		assertEquals(0, calls.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("complete", "error", "cancel"), calls);
	}

	@Test
	public void packIUiListenerDeliversOnCreatingThread() throws Exception {
		reportFromWorker(new PackIUiListener(new IUiListener() {
			@Override
			public void onComplete(JSONObject value) {
				record("complete", value, response);
			}

			@Override
			public void onError(UiError value) {
				record("error", value, error);
			}

			@Override
			public void onCancel() {
				// Cancel carries no value, so null is checked against null.
				record("cancel", null, null);
			}
		}));
	}

	@Test
	public void jsTokenListenerDeliversOnCreatingThread() throws Exception {
		reportFromWorker(new JsTokenListener() {
			@Override
			void doComplete(JSONObject value) {
				record("complete", value, response);
			}

			@Override
			void doError(UiError value) {
				record("error", value, error);
			}

			@Override
			void doCancel() {
				record("cancel", null, null);
			}
		});
	}
}

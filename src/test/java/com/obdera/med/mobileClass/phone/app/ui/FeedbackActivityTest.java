/*
 * Submits the feedback form with one field made wrong at a time and reads back the toast each
 * submission shows. The expected toasts, in order, are no network, empty text, too long, too
 * short, missing phone, bad phone, and then success. A valid form reaches the stub, whose
 * FeedbackEndpoints records the content and phone that were sent. A stopped stub gives the failure
 * toast.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.stub.FeedbackEndpoints;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback as the settings screen opens it: the form's checks in order, then the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private StubServer stub;
	private FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		stub = StubServer.start();
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (stub != null) {
			stub.stop();
		}
	}

	private String submit(String content, String phone) {
		// Toasts are cleared first so the wait below ends only on this submission's toast. The
		// wait gives up after 10 s and then returns null.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.feedbackMessageEditText)).setText(content);
		((EditText) activity.findViewById(R.id.feedbackPhoneEditText)).setText(phone);
		activity.findViewById(R.id.submit_btn).performClick();
		for (long deadline = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < deadline;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checksRunInOrderAndValidFormReachesBackend() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo mobile = cm.getActiveNetworkInfo();
		// Without a network the network check comes first, even though the text is empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(activity.getString(R.string.please_check_network), submit("", "12"));
		shadowOf(cm).setActiveNetworkInfo(mobile);

		assertEquals("请填写反馈信息，谢谢您的支持", submit("", "12"));
		// 301 characters is one over the limit of 300.
		assertEquals("内容字数不能大于300个", submit(new String(new char[301]).replace('\0', '长'), "12"));
		// "太短了" is 3 characters, fewer than 6.
		assertEquals("内容字数不能小于6个", submit("太短了", "12"));
		assertEquals("请输入您的电话", submit("播放时声音断断续续", ""));
		// This 10-digit number is refused, while the 11-digit number below is accepted.
		assertEquals("输入的号码有误", submit("播放时声音断断续续", "2380013800"));

		int before = FeedbackEndpoints.RECEIVED.size();
		assertEquals("提交成功", submit("播放时声音断断续续", "13800138000"));
		// RECEIVED grows by one per request, so the entry at the old size is the one from this
		// submission.
		Map<String, String> received = FeedbackEndpoints.RECEIVED.get(before);
		assertEquals("播放时声音断断续续", received.get("content"));
		assertEquals("13800138000", received.get("phone"));
	}

	@Test
	public void backendFailureShowsFailureToast() {
		stub.stop();
		// Nulling the field makes tearDown skip stopping it a second time.
		stub = null;
		assertEquals("提交失败", submit("播放时声音断断续续", "13800138000"));
	}
}

package com.obdera.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Billing stand-in for the payment SDK's Alipay payment: there is no payment service here, so
 * every payment answers failed (nothing is paid), on a later turn of the main loop.
 */
public class AlipayPayment {

	private OnAlipayListener listener;

	public AlipayPayment(Activity activity, PayConfig config) {
	}

	public void setListener(OnAlipayListener listener) {
		this.listener = listener;
	}

	public void pay(String uid, String money) {
		new Handler(Looper.getMainLooper()).post(listener::onAlipayFailed);
	}

	public interface OnAlipayListener {
		void onAlipaySuccess();

		void onPaymentCancelled();

		void onAlipayFailed();
	}
}

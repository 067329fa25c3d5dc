package com.obdera.pay;

import android.app.Activity;

/**
 * Billing stand-in for the payment SDK's Alipay payment: there is no payment service here, so
 * every payment answers failed (nothing is paid).
 */
public class AlipayPayment {

	private OnAlipayListener listener;

	public AlipayPayment(Activity activity, PayConfig config) {
	}

	public void setListener(OnAlipayListener listener) {
		this.listener = listener;
	}

	public void pay(String uid, String money) {
		listener.onAlipayFailed();
	}

	public interface OnAlipayListener {
		void onAlipaySuccess();

		void onPaymentCancelled();

		void onAlipayFailed();
	}
}

package com.obdera.pay;

import android.app.Activity;

/**
 * Billing stand-in for the payment SDK's union pay: there is no payment service here, so every
 * payment and every verification answers failed (nothing is paid).
 */
public class UnionPayment {

	private OnUnionPayListener listener;

	public UnionPayment(Activity activity, PayConfig config) {
	}

	public void setListener(OnUnionPayListener listener) {
		this.listener = listener;
	}

	public void pay(String userName, String unused, String money) {
		listener.onUnionPayFailed();
	}

	public void verify(String userName) {
		listener.onUnionPayFailed();
	}

	public interface OnUnionPayListener {
		void onUnionPaySuccess();

		void onUnionPayFailed();

		void enableUnionPayButton();
	}
}

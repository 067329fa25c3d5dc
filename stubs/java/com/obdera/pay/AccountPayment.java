package com.obdera.pay;

import android.content.Context;

/**
 * Billing stand-in for the payment SDK's account payment: there is no payment service here, so
 * every payment answers failed (nothing is paid).
 */
public class AccountPayment {

	private OnAccountPayListener listener;

	public AccountPayment(Context context, PayConfig config) {
	}

	public void setListener(OnAccountPayListener listener) {
		this.listener = listener;
	}

	public void pay(String uid) {
		listener.onAccountPayFailed();
	}

	public interface OnAccountPayListener {
		void onAccountPaySuccess();

		void onAccountPayFailed();
	}
}

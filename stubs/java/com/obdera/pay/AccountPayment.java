package com.obdera.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Billing stand-in for the payment SDK's account payment: there is no payment service here, so
 * every payment answers failed (nothing is paid), on a later turn of the main loop.
 */
public class AccountPayment {

	private OnAccountPayListener listener;

	public AccountPayment(Context context, PayConfig config) {
	}

	public void setListener(OnAccountPayListener listener) {
		this.listener = listener;
	}

	public void pay(String uid) {
		new Handler(Looper.getMainLooper()).post(listener::onAccountPayFailed);
	}

	public interface OnAccountPayListener {
		void onAccountPaySuccess();

		void onAccountPayFailed();
	}
}

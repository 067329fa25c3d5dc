package com.obdera.pay;

import android.app.Activity;

/**
 * Billing stand-in for the payment SDK's study card payment: there is no card service here, so
 * no card is accepted and the order stays as it was (the listener only redraws it).
 */
public class StudyCardPayment {

	private OnStudyCardListener listener;

	public StudyCardPayment(Activity activity, PayConfig config) {
	}

	public void setListener(OnStudyCardListener listener) {
		this.listener = listener;
	}

	public void pay(String uid, String sid) {
		listener.onReloadOrder();
	}

	public interface OnStudyCardListener {
		void onReloadOrder();
	}
}

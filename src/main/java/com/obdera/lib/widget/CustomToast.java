package com.obdera.lib.widget;

import android.widget.Toast;

public class CustomToast extends Toast {

	/**
	 * Only this package or a subclass can create one. It passes a null Context to Toast.
	 */
	protected CustomToast() {
		super(null);
	}
}

package com.obdera.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast extends Toast {

	/**
	 * Only this package or a subclass can create one, with the Context that Toast needs.
	 */
	protected CustomToast(Context context) {
		super(context);
	}
}

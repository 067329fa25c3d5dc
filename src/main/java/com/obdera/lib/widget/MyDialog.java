/*
 * Builds ProgressDialogs and returns them unshown. One is a cancelable, indeterminate spinner. The
 * other is a cancelable horizontal bar from 0 to 100 that starts at 0 and is moved forward by the
 * caller through setProgress.
 */
package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyDialog {

	public static ProgressDialog createSpinnerDialog(Context context,
			String msg) {
		ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage(msg);
		pdialog.setIndeterminate(true);
		pdialog.setCancelable(true);
		return pdialog;
	}

	public static ProgressDialog createProgressDialog(Context context,
			String msg) {
		ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setMessage(msg);
		pdialog.setMax(100);
		pdialog.setProgress(0);
		pdialog.setIndeterminate(false);
		pdialog.setCancelable(true);
		return pdialog;
	}

}

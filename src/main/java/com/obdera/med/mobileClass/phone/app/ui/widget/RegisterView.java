/*
 * Registration view that inflates register_layout into itself, sets its title and shows the back
 * button. It exposes the WebView and the back button so the owner can load content and attach its
 * own handlers. A spinner dialog can be shown with a message and dismissed later.
 */
package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.lib.widget.MyDialog;
import com.obdera.med.mobileClass.phone.R;

/**
 * 注册界面：标题栏与显示后台注册页的 WebView
 */
public class RegisterView extends LinearLayout {

	private final WebView webView;
	private final Button headLeft;
	private ProgressDialog progress;

	public RegisterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.register_layout, this);
		webView = (WebView) findViewById(R.id.register_webview);
		((TextView) findViewById(R.id.head_title)).setText("注册");
		headLeft = (Button) findViewById(R.id.head_left);
		headLeft.setVisibility(VISIBLE);
		headLeft.setText("返回");
	}

	public WebView getWebView() {
		return webView;
	}

	public View getHead_left() {
		return headLeft;
	}

	public void showMessage(String message) {
		// Overwrites any earlier dialog reference, so dismissProgress reaches only the latest
		// dialog.
		progress = MyDialog.createSpinnerDialog(getContext(), message);
		progress.show();
	}

	public void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}

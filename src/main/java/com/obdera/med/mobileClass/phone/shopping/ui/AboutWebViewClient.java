/*
 * Keeps link navigation inside ShoppingAboutActivity's WebView. It shows the activity's progress
 * message while a page loads, then hides it and makes the view visible once loading finishes.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AboutWebViewClient extends WebViewClient {
	final ShoppingAboutActivity activity;

	AboutWebViewClient(ShoppingAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The link loads in this same view, and returning true stops the system from handing the
		// URL to another app.
		view.loadUrl(url);
		activity.showProgress("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d,\u8bf7\u60a8\u8010\u5fc3\u7b49\u5f85...");

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
		activity.hideProgress();
	}
}

package com.obdera.med.mobileClass.phone.app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads each requested URL in the registration WebView itself.
 */
class RegisterWebViewClient extends WebViewClient {

    final RegisterWebActivity activity;

    RegisterWebViewClient(RegisterWebActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	view.loadUrl(url);
	return super.shouldOverrideUrlLoading(view, url);
    }

}

package com.obdera.med.mobileClass.phone.app.ui;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.frame.config.AppConfig;

/**
 * Loads each requested URL of the registration server (courseapi's scheme, host and port) in the
 * registration WebView itself; a link elsewhere is not followed, since every page shown here can
 * call the registration bridge.
 */
class RegisterWebViewClient extends WebViewClient {

    final RegisterWebActivity activity;

    RegisterWebViewClient(RegisterWebActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	Uri server = Uri.parse(AppConfig.getInstance().getProperties().getProperty("courseapi"));
	Uri page = Uri.parse(url);
	if (!server.getScheme().equals(page.getScheme())
		|| !server.getEncodedAuthority().equals(page.getEncodedAuthority())) {
	    return true;
	}
	view.loadUrl(url);
	return super.shouldOverrideUrlLoading(view, url);
    }

}

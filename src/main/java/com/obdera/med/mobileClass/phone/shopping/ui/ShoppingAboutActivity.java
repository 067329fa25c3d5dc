package com.obdera.med.mobileClass.phone.shopping.ui;

import android.view.View;
import android.webkit.WebView;

import com.obdera.frame.config.AppConfig;
import com.obdera.med.mobileClass.phone.R;

import java.util.Properties;

/**
 * 购买说明: the backend's purchase information page; its links open inside the page
 * (AboutWebViewClient).
 */
public class ShoppingAboutActivity extends ShoppingBaseActivity {

	private View backButton;
	private WebView webView;

	@Override
	protected void initViews() {
		titleLayout.findViewById(R.id.purchase_title_pay).setVisibility(View.VISIBLE);
		backButton = titleLayout.findViewById(R.id.purchase_title_pay_back);
		webView = (WebView) middleLayout.findViewById(R.id.purchase_middle_about);
		// The page lives in the shared middle layout, which starts hidden.
		middleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListeners() {
		initTitleButton(backButton);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The first load does not pass the client's shouldOverrideUrlLoading, so it shows the
		// progress here.
		showProgress(getString(R.string.purchase_loading));
		// The client is set before loadUrl so that the first page's callbacks already reach it.
		webView.setWebViewClient(new AboutWebViewClient(this));
		Properties properties = AppConfig.getInstance().getProperties();
		webView.loadUrl(properties.getProperty("courseapi")
				+ properties.getProperty("SHOPPING_ABOUT_URL"));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		if (v.getId() == R.id.purchase_title_pay_back) {
			finish();
		}
	}
}

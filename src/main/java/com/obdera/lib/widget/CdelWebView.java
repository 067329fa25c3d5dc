/*
 * A WebView that sets up its own settings when built and reports page progress to an optional
 * ProgressBar and page titles to an optional callback. Each constructor runs initWebSetting, which
 * installs chromeClient. The bar and the callback are read from their fields when each event
 * fires, so they can be set at any time after construction.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class CdelWebView extends WebView {

	public WebTitleCallback getWebTitleCallback() {
		return webTitleCallback;
	}

	public void setWebTitleCallback(WebTitleCallback webTitleCallback) {
		this.webTitleCallback = webTitleCallback;
	}

	/**
	 * Stays null unless setProgressBar is called; while null, progress events go only to super.
	 */
	ProgressBar progressBar;

	// WebChromeClient 处理加载进度和网页标题
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view,
				int newProgress) {
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
				// At 100 the bar is hidden, and nothing here shows it again, so later loads update
				// a hidden bar.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Without a callback the title is dropped.
			if (webTitleCallback != null) {
				webTitleCallback.onTitleReceived(title);
			}
		}
	};
	private WebTitleCallback webTitleCallback;

	public CdelWebView(Context context) {
		super(context);
		initWebSetting();
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public CdelWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebSetting();
	}

	public CdelWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebSetting();
	}

	/**
	 * 初始化设置
	 */
	private void initWebSetting() {

		// 设置是否支持javascript脚本
		WebSettings mWebSetting = getSettings();
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSetting.setAllowFileAccess(true);
		mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Wide viewport with overview mode zooms the page out to fit the view's width.
		mWebSetting.setUseWideViewPort(true);
		mWebSetting.setLoadWithOverviewMode(true);
		/*
		 * 用于设置webview是否使用缓存 LOAD_CACHE_ELSE_NETWORK :只要有本地的就去读， 没有本地的再去网络请求
		 * LOAD_NORMAL :默认的，按照正常的步骤去网络请求数据（根据http协议中关于缓存的配置） LOAD_CACHE_ONLY:不使用网络只读缓存
		 * LOAD_NO_CACHE 不使用缓存，只从网络读取数据
		 */
		mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Runs inside the constructor, before setProgressBar can be called, so progressBar is null
		// here and a bar set later keeps its own maximum.
		if (progressBar != null) {
			progressBar.setMax(100);
		}

		setWebChromeClient(chromeClient);
	}


	/**
	 * Implemented by the caller to receive each page title that the WebChromeClient reports.
	 */
	public interface WebTitleCallback {

		public void onTitleReceived(String title);

	}

}

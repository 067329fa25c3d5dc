/*
 * Fetches a user's cart from the "courseapi" plus "SHOPPING_CART_INTERFACE" URL with a uid
 * parameter. DataLoader reports back through onLoaded or onFailed, and both forward to the
 * listener.
 */
package com.obdera.med.mobileClass.phone.shopping.request;

import android.content.Context;

import com.obdera.frame.config.AppConfig;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.data.DataLoader;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the user's cart: its "cartList" goes to onDataLoaded, a failure or an answer without it
 * to onDataFailed.
 */
public class CartRequest implements DataLoader.OnLoadListener {

	private final DataLoader dataLoader;
	private OnCartListener listener;

	public CartRequest(Context context, DataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public void setListener(OnCartListener listener) {
		this.listener = listener;
	}

	/**
	 * setListener must be called before load, because both callbacks use the listener without a
	 * null check.
	 */
	public void load(String uid) {
		Properties properties = AppConfig.getInstance().getProperties();
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("SHOPPING_CART_INTERFACE");
		dataLoader.load(StringUtil.buildUrl(url, Collections.singletonMap("uid", uid)), this);
	}

	@Override
	public void onLoaded(Map<String, Object> data) {
		// A missing or null "cartList" counts as a failure, so the listener gets
		// onDataFailed(null) in both cases.
		if (data.get("cartList") == null) {
			onFailed();
		} else {
			listener.onDataLoaded(data.get("cartList"));
		}
	}

	@Override
	public void onFailed() {
		listener.onDataFailed(null);
	}

	public interface OnCartListener {
		void onDataLoaded(Object data);

		void onDataFailed(Object data);
	}
}

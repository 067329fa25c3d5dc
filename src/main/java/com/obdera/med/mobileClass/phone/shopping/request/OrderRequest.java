/*
 * Requests an order for a uid and a string of subject ids from the "courseapi" plus
 * "SHOPPING_ORDER_INTERFACE" URL. The loaded map is wrapped in an OrderResult for onOrderLoaded,
 * and a failure goes to onOrderFailed.
 */
package com.obdera.med.mobileClass.phone.shopping.request;

import android.content.Context;

import com.obdera.frame.config.AppConfig;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.data.DataLoader;
import com.obdera.med.mobileClass.phone.shopping.bean.OrderResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the order the backend prices for the given subjects.
 */
public class OrderRequest implements DataLoader.OnLoadListener {

	private final DataLoader dataLoader;
	private OnOrderListener listener;

	public OrderRequest(Context context, DataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public void setListener(OnOrderListener listener) {
		this.listener = listener;
	}

	public void load(String uid, String eduSubjectIds) {
		Properties properties = AppConfig.getInstance().getProperties();
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("SHOPPING_ORDER_INTERFACE");
		// LinkedHashMap keeps insertion order, so buildUrl receives uid before eduSubjectIDs.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		params.put("eduSubjectIDs", eduSubjectIds);
		dataLoader.load(StringUtil.buildUrl(url, params), this);
	}

	@Override
	public void onLoaded(Map<String, Object> data) {
		// Unlike CartRequest, any answer is passed on without a check, and the listener must be
		// set before load.
		listener.onOrderLoaded(new OrderResult(data));
	}

	@Override
	public void onFailed() {
		listener.onOrderFailed();
	}

	public interface OnOrderListener {
		void onOrderLoaded(RequestResult result);

		void onOrderFailed();

		void onOrderRefreshed();
	}
}

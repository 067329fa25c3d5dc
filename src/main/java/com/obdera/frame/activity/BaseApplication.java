/*
 * Application singleton: onCreate publishes the instance, then runs the initConfig and
 * createDirectories hooks, and one lazily built Volley queue is shared by every addToRequestQueue
 * call.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.lib.util.StringUtil;

/**
 * 应用基类：加载配置、创建目录，并持有 Volley 请求队列
 */
public class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";
	private static BaseApplication instance;
	protected Context appContext;
	private RequestQueue requestQueue;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the hooks run, so code they call can already reach getInstance.
		instance = this;
		appContext = getApplicationContext();
		initConfig();
		createDirectories();
	}

	/** 加载配置文件 */
	protected void initConfig() {
	}

	/** 创建应用所需目录 */
	protected void createDirectories() {
	}

	private RequestQueue getRequestQueue() {
		// Built on first use; cancelPendingRequests checks for null instead, so cancelling never
		// creates a queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty tag falls back to TAG, so untagged requests can be cancelled together with
		// cancelPendingRequests(TAG).
		req.setTag(StringUtil.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
}

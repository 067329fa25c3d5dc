/*
 * Startup step that initialises ApiCache, then applies the saved push preference to
 * PushController, passing one of two fixed argument pairs depending on whether push is enabled.
 */
package com.obdera.med.mobileClass.phone.app.util;

import android.content.Context;

import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.jpush.manager.PushController;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

/**
 * 启动时的初始化：接口缓存与推送开关
 */
public class AppInitializer {

	public static void init(Context context) {
		ApiCache.init(context);
		if (AppPreferences.getInstance().isPushEnabled()) {
			PushController.getInstance().setPushState(context, 0x08, 22);
		} else {
			PushController.getInstance().setPushState(context, 0x00, 23);
		}
	}
}

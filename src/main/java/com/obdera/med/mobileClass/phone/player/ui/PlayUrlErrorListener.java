/*
 * When the IP list request fails, logs a readable message from VolleyErrorHelper and passes
 * control to fallbackListener, if one is set.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.log.Logger;

/**
 * 播放器中 获取IP列表出错的回调
 * 
 */
class PlayUrlErrorListener implements Response.ErrorListener {
	final BaseAVPlayUI owner;

	PlayUrlErrorListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String errorMsg = VolleyErrorHelper.getMessage(error, owner.activity);
		Logger.error("BaseAVPlayUI", errorMsg + "获取IP列表失败");
		if (owner.fallbackListener != null) {
			owner.fallbackListener.onFallback();
		}
	}
}

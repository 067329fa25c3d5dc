/*
 * Handles a failed key-list request from requestPlayKey by logging the error and telling the user
 * that recovery failed. No retry is made.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.MyToast;

/**
 * 播放器中 请求播放密钥列表出错的监听者
 * 
 */
class KeyListErrorListener implements Response.ErrorListener {
	final BaseAVPlayUI owner;

	KeyListErrorListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("BaseAVPlayUI", error.getMessage());
		// This is the same message recoverLocalVideo shows when it runs out of keys.
		MyToast.showCenteredToast(owner.activity.getApplicationContext(), "恢复失败，请重新下载!");
	}
}

/*
 * Passes the raw IP list string to playNextUrl, which tries the address at urlIndex.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;

/**
 * 播放器中 获取IP列表成功后的回调，依次尝试播放
 * 
 */
class PlayUrlSuccessListener implements Response.Listener<String> {
	final BaseAVPlayUI owner;

	PlayUrlSuccessListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onResponse(String response) {
		owner.playNextUrl(response);
	}
}

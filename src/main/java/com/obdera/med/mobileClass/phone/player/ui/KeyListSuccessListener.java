package com.obdera.med.mobileClass.phone.player.ui;

import java.util.List;

import com.android.volley.Response;
import com.obdera.frame.log.Logger;

/**
 * 播放器中 请求播放密钥列表成功后的监听者
 * 
 */
class KeyListSuccessListener implements Response.Listener<List<String>> {
	final BaseAVPlayUI owner;

	KeyListSuccessListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onResponse(List<String> response) {
		Logger.info("BaseAVPlayUI", "key list size: " + (response != null ? response.size() : 0));
		// A null list is ignored silently. Otherwise it replaces keyList before recovery reads it.
		if (response != null) {
			owner.keyList = response;
			// Recovery works on the current courseware's download directory.
			owner.recoverLocalVideo(owner.course.getPath());
		}
	}
}

/*
 * Builds the online play URL from the course play path, the sid, the returned string and the
 * requestTime that requestOnlinePlayUrl signed, then plays it.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.obdera.frame.player.playback.PlayUrlUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;

/**
 *播放信息返回成功
 * 
 */
class PlayInfoSuccessListener implements Response.Listener<String> {
	final BaseAVPlayUI owner;

	PlayInfoSuccessListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onResponse(String response) {
		String playPath = owner.course.getPlayPath();
		// An empty play path means the response is ignored.
		if (StringUtil.isNotEmpty(playPath)) {
			String playUrl = PlayUrlUtil.buildPlayUrl(playPath, PageExtra.getSid(),
					response, owner.requestTime);
			owner.playUrl(playUrl);
		}
	}
}

/*
 * When the play-info request fails, logs the error and still plays the course play path, built
 * with the sid but with an empty key and an empty time.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.playback.PlayUrlUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;

/**
 * 播放信息返回出错
 * 
 */
class PlayInfoErrorListener implements Response.ErrorListener {
	final BaseAVPlayUI owner;

	PlayInfoErrorListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("BaseAVPlayUI", "获取防盗链密钥失败！" + error.toString());
		String playPath = owner.course.getPlayPath();
		// With no play path, nothing is played.
		if (StringUtil.isNotEmpty(playPath)) {
			String playUrl = PlayUrlUtil.buildPlayUrl(playPath, PageExtra.getSid(),
					"", "");
			owner.playUrl(playUrl);
		}
	}
}

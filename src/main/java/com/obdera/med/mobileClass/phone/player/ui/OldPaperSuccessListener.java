/*
 * Hands the old paper response stream unchanged to PaperUI.getOldPaperResponseSuccess.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import java.io.InputStream;

import com.android.volley.Response;

//旧版本讲义
class OldPaperSuccessListener implements Response.Listener<InputStream> {
	final PaperUI owner;

	OldPaperSuccessListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onResponse(InputStream response) {
		owner.getOldPaperResponseSuccess(response);
	}
}

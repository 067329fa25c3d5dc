/*
 * Passes the response stream of the new paper request unchanged to
 * PaperUI.getNewPaperResponseSuccess.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import java.io.InputStream;

import com.android.volley.Response;

class NewPaperSuccessListener implements Response.Listener<InputStream> {
	final PaperUI owner;

	NewPaperSuccessListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onResponse(InputStream response) {
		owner.getNewPaperResponseSuccess(response);
	}
}

/*
 * Logs a failed PaperUI new paper request under the PaperUI tag and does nothing else, so the user
 * is not told.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

class NewPaperErrorListener implements Response.ErrorListener {
	final PaperUI owner;

	NewPaperErrorListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("PaperUI", error.toString());
	}
}

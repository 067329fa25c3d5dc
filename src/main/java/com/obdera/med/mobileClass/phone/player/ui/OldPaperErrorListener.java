/*
 * Logs a failed old paper request under the PaperUI tag and shows a centred 讲义加载失败 toast through
 * the application context.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.MyToast;

//旧版本讲义加载失败
class OldPaperErrorListener implements Response.ErrorListener {
	final PaperUI owner;

	OldPaperErrorListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("PaperUI", error.toString());
		MyToast.showCenteredToast(owner.context.getApplicationContext(), "讲义加载失败");
	}
}

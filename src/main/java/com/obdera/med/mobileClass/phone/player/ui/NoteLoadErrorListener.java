/*
 * When loading a note fails, hides the progress indicator and shows the load_note_fail toast.
 * owner.note is left unchanged.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;

/**
 * 监听者 拉取笔记出错
 * 
 */
class NoteLoadErrorListener implements Response.ErrorListener {
	final NoteContainer owner;

	NoteLoadErrorListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.dismissProgress();
		MyToast.showToast(owner.context, R.string.load_note_fail);
	}
}

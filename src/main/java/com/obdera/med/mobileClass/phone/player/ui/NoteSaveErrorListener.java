/*
 * On a failed save, hides progress and toasts save_fail. finishEdit is not called, so the
 * container stays in its editing state.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;

/**
 * 监听者 笔记保存出错后的反馈
 * 
 */
class NoteSaveErrorListener implements Response.ErrorListener {
	final NoteContainer owner;

	NoteSaveErrorListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.dismissProgress();
		MyToast.showToast(owner.context, R.string.save_fail);
	}
}

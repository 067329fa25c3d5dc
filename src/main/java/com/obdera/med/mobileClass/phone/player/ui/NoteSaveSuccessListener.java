/*
 * After a successful save, hides progress, ends editing with finishEdit, calls onNoteSaved and
 * then toasts save_success. The returned Note is not used.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.note.bean.Note;

/**
 * 监听者 保存笔记成功后的反馈
 * 
 */
class NoteSaveSuccessListener implements
		Response.Listener<Note> {
	final NoteContainer owner;

	NoteSaveSuccessListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onResponse(Note response) {
		owner.dismissProgress();
		owner.finishEdit();
		if (owner.noteListener != null) {
			owner.noteListener.onNoteSaved();
		}
		MyToast.showToast(owner.context, R.string.save_success);
	}
}

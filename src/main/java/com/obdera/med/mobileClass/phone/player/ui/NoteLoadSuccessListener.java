/*
 * After a note load, hides progress and keeps the returned note as owner.note, showing its
 * content. A null response calls prepareNote instead and leaves the text field alone.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.android.volley.Response;
import com.obdera.med.mobileClass.phone.note.bean.Note;

/**
 * 监听者 笔记拉取成功
 * 
 */
class NoteLoadSuccessListener implements
		Response.Listener<Note> {
	final NoteContainer owner;

	NoteLoadSuccessListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onResponse(Note response) {
		owner.dismissProgress();
		if (response != null) {
			owner.note = response;
			owner.noteText.setText(owner.note.getContent());
		} else {
			owner.prepareNote();
		}
	}
}

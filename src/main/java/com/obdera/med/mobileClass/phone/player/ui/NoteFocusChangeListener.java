/*
 * Calls onNoteEditing on the note listener whenever the watched view gains focus. Losing focus, or
 * having no listener, does nothing.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

/**
 * NoteContainer 焦点变化监听者
 */
class NoteFocusChangeListener implements View.OnFocusChangeListener {
	final NoteContainer owner;

	NoteFocusChangeListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && owner.noteListener != null) {
			owner.noteListener.onNoteEditing();
		}
	}
}

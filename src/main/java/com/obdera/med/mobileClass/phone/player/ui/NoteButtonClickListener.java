/*
 * Toggles note editing on click. When editing and online, it calls prepareNote and saveNote, then
 * onNoteEditing. When editing and offline, it only shows a toast. When not editing, it shows the
 * input and starts editing.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;

/**
 * 监听者 点击事件的监听
 * 
 */
class NoteButtonClickListener implements View.OnClickListener {
	final NoteContainer owner;

	NoteButtonClickListener(NoteContainer noteContainer) {
		owner = noteContainer;
	}

	@Override
	public void onClick(View v) {
		if (owner.editing) {
			if (NetUtil.isNetworkAvailable(owner.context)) {
				owner.prepareNote();
				owner.saveNote();
				if (owner.noteListener != null) {
					// Fired once saveNote returns, not on the save result; onNoteSaved comes later
					// from NoteSaveSuccessListener.
					owner.noteListener.onNoteEditing();
				}
			} else {
				MyToast.showToast(owner.context, R.string.check_your_net_connect);
			}
		} else {
			owner.showInput();
			owner.startEdit();
		}
	}
}

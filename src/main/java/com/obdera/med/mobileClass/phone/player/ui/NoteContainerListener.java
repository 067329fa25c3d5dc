/*
 * Pauses playback while the note panel is shown and resumes it when the panel hides, through the
 * shared PlayController.
 */
package com.obdera.med.mobileClass.phone.player.ui;

class NoteContainerListener implements NoteContainer.OnNoteStateListener {
	final PlayController controller;

	NoteContainerListener(PlayController controller) {
		this.controller = controller;
	}

	/** 笔记面板显示回调 **/
	@Override
	public void onNoteShow() {
		controller.pause();
	}

	@Override
	public void onNoteHide() {

		controller.resume();

	}

}

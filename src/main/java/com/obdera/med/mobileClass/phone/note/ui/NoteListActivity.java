/*
 * An activity whose constructor only passes its title to TitleActivity.
 */
package com.obdera.med.mobileClass.phone.note.ui;

import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 我的笔记
 */
public class NoteListActivity extends TitleActivity {

	public NoteListActivity() {
		super("我的笔记");
	}
}

package com.obdera.med.mobileClass.phone.note.ui;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;

/**
 * 我的笔记
 */
public class NoteListActivity extends BaseUiActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.title_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		initHeadBar("我的笔记");
	}
}

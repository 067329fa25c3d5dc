/*
 * Base for screens that are only a title bar: it inflates title_layout, loads no data, and shows
 * the title given to its constructor with a back button that finishes the screen.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.obdera.med.mobileClass.phone.R;

/**
 * 只有标题栏（返回、标题、菜单）的界面
 */
public abstract class TitleActivity extends BaseUiActivity {

	private final String title;

	protected TitleActivity(String title) {
		this.title = title;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.title_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		initHeadBar(title);
	}
}

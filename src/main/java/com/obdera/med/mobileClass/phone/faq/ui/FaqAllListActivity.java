package com.obdera.med.mobileClass.phone.faq.ui;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;

/**
 * 答疑
 */
public class FaqAllListActivity extends BaseUiActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.title_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		initHeadBar("答疑");
	}
}

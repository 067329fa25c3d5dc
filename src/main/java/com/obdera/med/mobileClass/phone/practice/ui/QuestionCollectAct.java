package com.obdera.med.mobileClass.phone.practice.ui;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;

/**
 * 试题收藏
 */
public class QuestionCollectAct extends BaseUiActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.title_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		initHeadBar("试题收藏");
	}
}

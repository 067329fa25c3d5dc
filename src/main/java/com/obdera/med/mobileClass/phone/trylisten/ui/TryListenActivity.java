package com.obdera.med.mobileClass.phone.trylisten.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;
import com.obdera.med.mobileClass.phone.app.ui.LoginActivity;

/**
 * 免费试听；"登录"按钮以来源 107 打开登录界面
 */
public class TryListenActivity extends BaseUiActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.title_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		initHeadBar("免费试听");
		View login = findViewById(R.id.trylisten_login);
		login.setVisibility(View.VISIBLE);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(uiContext, LoginActivity.class);
				intent.putExtra(FROM_KEY, 107);
				startActivity(intent);
				finish();
			}
		});
	}
}

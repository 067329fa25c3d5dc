/*
 * Builds the trial screen on TitleActivity: after the base listeners and menu button are bound,
 * two hidden buttons are shown, and each opens LoginActivity with its own FROM_KEY code; only the
 * login button also closes this screen.
 */
package com.obdera.med.mobileClass.phone.trylisten.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.LoginActivity;
import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 免费试听；"登录"按钮以来源 107 打开登录界面
 */
public class TryListenActivity extends TitleActivity {

	public TryListenActivity() {
		super("免费试听");
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		initMenuButton();
		View login = findViewById(R.id.trylisten_login);
		login.setVisibility(View.VISIBLE);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(uiContext, LoginActivity.class);
				intent.putExtra(FROM_KEY, 107);
				startActivity(intent);
				// Finishing drops this screen from the back stack, so Back from the login screen
				// does not return here, unlike the buy button below.
				finish();
			}
		});
		// 购买: after login (101) the cart opens; Back from login returns here.
		View buy = findViewById(R.id.trylisten_buy);
		buy.setVisibility(View.VISIBLE);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(uiContext, LoginActivity.class).putExtra(FROM_KEY, 101));
			}
		});
	}
}

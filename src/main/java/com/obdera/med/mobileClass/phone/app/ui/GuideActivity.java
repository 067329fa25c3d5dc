/*
 * Shows GuideWidget as the whole screen and routes its clicks by view id. The listen button opens
 * TryListenActivity and closes the guide. The login button opens LoginActivity with from type 100
 * and keeps the guide on the back stack. Back exits the app instead of just closing this screen.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.widget.GuideWidget;
import com.obdera.med.mobileClass.phone.trylisten.ui.TryListenActivity;

/**
 * 使用引导界面
 */
public class GuideActivity extends BaseUiActivity {

	private GuideWidget guideWidget;
	private ModelApplication app;

	@Override
	protected void initView() {
		guideWidget = new GuideWidget(this);
		setContentView(guideWidget);
	}

	@Override
	protected void initData() {
		app = ((ModelApplication) getApplication());
		activityList.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void bindListeners() {
		guideWidget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int buttonId = v.getId();
				switch (buttonId) {
				case R.id.gotoListenButton:
					gotoTryListen();
					break;
				case R.id.gotoLoginButton:
					gotoLogin();
					break;
				default:
					break;
				}
			}
		});

	}

	final void gotoTryListen() {
		startActivity(new Intent(uiContext, TryListenActivity.class));
		finish();
	}

	final void gotoLogin() {
		Intent intent = new Intent(uiContext, LoginActivity.class);
		// LoginActivity maps from type 100 to the course list after a successful login.
		intent.putExtra(BaseUiActivity.FROM_KEY, 100);
		startActivity(intent);
	}

	@Override
	protected void fillViews() {
		guideWidget.loadContent();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			// Returning true consumes the back key, so the default handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

package com.obdera.med.mobileClass.phone.shopping.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.lib.widget.MyDialog;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;
import com.obdera.med.mobileClass.phone.app.ui.LoginActivity;

/**
 * Base of the shopping screens: one layout whose title, middle and bottom parts each screen
 * shows as it needs. Views and listeners are set up at once; initData runs shortly after the
 * window is up (WaitTask).
 */
public abstract class ShoppingBaseActivity extends Activity implements View.OnClickListener {

	protected View titleLayout, middleLayout, bottomLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		titleLayout = findViewById(R.id.purchase_title);
		middleLayout = findViewById(R.id.purchase_middle);
		bottomLayout = findViewById(R.id.purchase_bottom);
		// Views must exist before listeners are attached to them; initData is not run here, so
		// neither initViews nor initListeners may rely on loaded data.
		initViews();
		initListeners();
		new WaitTask(this).execute();
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initListeners();

	/**
	 * Package-private hook through which the deferred task starts loading; subclasses supply the
	 * work in initData.
	 */
	void onDelayFinished() {
		initData();
	}

	/** One dialog per screen: each call sets its message and shows it. */
	protected void showProgress(String msg) {
		// Built once and reused, so repeated calls change the message of the same dialog instead
		// of stacking new ones.
		if (progressDialog == null) {
			progressDialog = MyDialog.createSpinnerDialog(this, msg);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void hideProgress() {
		// Does nothing when no dialog was ever made or it is already closed, so it can follow any
		// path, including failures.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Title buttons start hidden; a screen shows those it uses. */
	protected void initTitleButton(View button) {
		button.setVisibility(View.VISIBLE);
	}

	/** Without a login, opens the login screen, which comes back to the cart (101). */
	protected boolean checkLogin() {
		// false tells the caller to stop; the login screen has been started instead.
		if (PageExtra.isLogin()) {
			return true;
		}
		startActivity(new Intent(this, LoginActivity.class).putExtra(BaseUiActivity.FROM_KEY, 101));
		return false;
	}
}

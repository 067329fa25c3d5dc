/*
 * Login form that inflates login_layout into itself, shows a back button in its head bar, and
 * returns the typed user name trimmed and the password as typed. One click listener is shared by
 * back, login and register. The spinner dialog shown during a login is kept in progress so it can
 * be dismissed later.
 */
package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.lib.widget.MyDialog;
import com.obdera.med.mobileClass.phone.R;

/**
 * 登录界面：学员代码、密码、登录按钮与注册入口
 */
public class LoginView extends LinearLayout {

	private final EditText userNameEdit;
	private final EditText passwordEdit;
	private ProgressDialog progress;

	public LoginView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.login_layout, this);
		userNameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		((TextView) findViewById(R.id.head_title)).setText("登录");
		Button headLeft = (Button) findViewById(R.id.head_left);
		headLeft.setVisibility(VISIBLE);
		headLeft.setText("返回");
	}

	/** 监听器设在返回、登录与注册上，由 id 区分 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		findViewById(R.id.head_left).setOnClickListener(l);
		findViewById(R.id.login_btn).setOnClickListener(l);
		findViewById(R.id.ll_regist).setOnClickListener(l);
	}

	/**
	 * Each call creates a new dialog and overwrites the previous reference, so dismiss before
	 * showing again or the earlier dialog can no longer be reached.
	 */
	public void showProgress(String message) {
		progress = MyDialog.createSpinnerDialog(getContext(), message);
		progress.show();
	}

	/** 没有显示中的进度框时什么也不做 */
	public void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void setuserName(String userName) {
		userNameEdit.setText(userName);
	}

	public String getEditTextuserName() {
		// Spaces around the name are trimmed; the password is returned exactly as typed.
		return userNameEdit.getText().toString().trim();
	}

	public String getEditTextuserPsw() {
		return passwordEdit.getText().toString();
	}

	/**
	 * The caller passes the token of the window whose keyboard should close; flag 0 sets no extra
	 * hide conditions.
	 */
	public void hideSoftInput(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
}

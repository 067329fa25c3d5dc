package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.med.mobileClass.phone.R;

/**
 * 用户菜单：登录 / 注销
 */
public class UserMenu extends PopupWindow {

	private final Button loginButton;

	public UserMenu(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.user_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		loginButton = (Button) view.findViewById(R.id.menu_login);
	}

	public Button getLoginButton() {
		return loginButton;
	}
}

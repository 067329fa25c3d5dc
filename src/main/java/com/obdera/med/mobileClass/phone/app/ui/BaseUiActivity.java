/*
 * Base activity for the app's screens. It sets uiContext before any subclass hook runs, supplies
 * the shared head bar (a back button that finishes the screen and a menu button) and a user popup
 * menu. The popup is built lazily and reused, and its login button label follows PageExtra's login
 * state each time it is shown. The static activityList is shared by every subclass, and exitApp
 * finishes whatever it holds.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.ui.widget.UserMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用界面基类：onCreate 依次调用 initView、initData、bindListeners、fillViews
 */
public abstract class BaseUiActivity extends Activity {

	/** 来源界面代码（int） */
	public static final String FROM_KEY = "from";

	/** exitApp 一并关闭的界面 */
	protected static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Set to this at the very start of onCreate, so subclasses can use it from initView onward.
	 */
	protected Context uiContext;

	/**
	 * Null until the first showUserMenu call, then reused for the activity's lifetime.
	 */
	UserMenu userMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiContext = this;
		initView();
		initData();
		bindListeners();
		fillViews();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void bindListeners();

	/**
	 * Optional last hook; it is empty, so subclasses override it only when they need it.
	 */
	protected void fillViews() {
	}

	/** 显示标题栏左侧的返回按钮 */
	protected void initLeftButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setText("返回");
	}

	/** 标题栏：标题与返回按钮（结束界面） */
	protected void initHeadBar(String title) {
		((TextView) findViewById(R.id.head_title)).setText(title);
		// The layout set in initView must contain head_title and head_left, since this is meant to
		// run afterwards, from bindListeners.
		Button headLeft = (Button) findViewById(R.id.head_left);
		initLeftButton(headLeft);
		headLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 标题栏的菜单按钮（用户菜单） */
	protected void initMenuButton() {
		View headRight = findViewById(R.id.head_right);
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserMenu();
			}
		});
	}

	/**
	 * Only activities that were added to the shared list are closed; the list is then emptied so
	 * it no longer holds finished activities.
	 */
	protected void exitApp() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	protected void showUserMenu() {
		// Listeners are attached only once, at creation, but the label is refreshed on every show
		// because the login state can change between shows.
		if (userMenu == null) {
			userMenu = new UserMenu(uiContext);
			userMenu.getLoginButton().setOnClickListener(new BaseUiClickListener(this));
			userMenu.getSettingButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userMenu.dismiss();
					startActivity(new Intent(uiContext, SettingActivity.class));
				}
			});
		}
		userMenu.getLoginButton().setText(PageExtra.isLogin() ? "注销" : "登录");
		userMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Clears the login flag and resets the lastlogin preference to 0, the key that
	 * LoginManager.updateLoginState sets to 1. It reads userMenu, so the menu must have been shown
	 * at least once before this runs.
	 */
	void logout() {
		PageExtra.setLoggedIn(false);
		AppPreferences.getInstance().setInt("lastlogin", 0);
		userMenu.getLoginButton().setText("登录");
		MyToast.showToast(uiContext, "已注销");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the user menu instead of the default menu, and returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showUserMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

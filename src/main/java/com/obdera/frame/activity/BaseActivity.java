/*
 * Base activity whose onCreate sets context and TAG from the runtime subclass, then calls init
 * before findViews, so setup in init can run before any views are looked up.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 界面基类：先 init 再 findViews
 */
public abstract class BaseActivity extends Activity {

	protected String TAG;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		TAG = getClass().getSimpleName();
		init();
		findViews();
	}

	protected abstract void init();

	protected abstract void findViews();
}

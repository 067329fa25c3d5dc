/*
 * Inflates guide_layout into itself and routes both buttons to one shared listener. loadContent
 * fills the image and text separately, so they stay empty until it is called.
 */
package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.mobileClass.phone.R;

/**
 * 引导界面：图片、说明与"免费试听"、"登录"两个按钮
 */
public class GuideWidget extends LinearLayout {

	public GuideWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.guide_layout, this);
	}

	/** 监听器设在两个按钮上，由按钮 id 区分 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		findViewById(R.id.gotoListenButton).setOnClickListener(l);
		findViewById(R.id.gotoLoginButton).setOnClickListener(l);
	}

	public void loadContent() {
		((ImageView) findViewById(R.id.guide_image)).setImageResource(R.drawable.guide);
		((TextView) findViewById(R.id.guide_text)).setText(R.string.guide_text);
	}
}

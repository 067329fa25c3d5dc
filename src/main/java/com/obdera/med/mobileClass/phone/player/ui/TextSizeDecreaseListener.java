/*
 * Lowers the paper text size one step per tap and saves a preference value: 0 for SMALLER, 1 for
 * NORMAL, 2 for LARGER. SMALLEST is also stored as 0.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

/**
 * 文字减小事件的监听
 * 
 */
class TextSizeDecreaseListener implements View.OnClickListener {
	final PaperUI owner;

	TextSizeDecreaseListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onClick(View v) {
		WebSettings settings = owner.getSettings();
		// The default of 2 is kept only when LARGEST moves down to LARGER.
		int value = 2;
		TextSize fontSize = settings.getTextSize();
		if (fontSize == TextSize.SMALLEST) {
			// SMALLEST is left unchanged and stored as 0.
			value = 0;
		} else if (fontSize == TextSize.SMALLER) {
			// SMALLER is the lowest step a tap here reaches; the tap only shows a toast and stores
			// 0.
			MyToast.showCenteredToast(owner.context.getApplicationContext(), "已是最小字体");
			value = 0;
		} else if (fontSize == TextSize.NORMAL) {
			settings.setTextSize(TextSize.SMALLER);
			value = 0;
		} else if (fontSize == TextSize.LARGER) {
			settings.setTextSize(TextSize.NORMAL);
			value = 1;
		} else if (fontSize == TextSize.LARGEST) {
			settings.setTextSize(TextSize.LARGER);
		}
		AppPreferences.getInstance().setFontSize(value);
	}
}

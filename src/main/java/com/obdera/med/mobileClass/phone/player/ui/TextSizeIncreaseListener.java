/*
 * Raises the paper text size one step per tap and saves a preference value: 0 for SMALLER, 1 for
 * NORMAL, 2 for LARGER, 3 for LARGEST.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

/**
 * 文字放大事件的监听
 * 
 */
class TextSizeIncreaseListener implements View.OnClickListener {
	final PaperUI owner;

	TextSizeIncreaseListener(PaperUI paperUI) {
		owner = paperUI;
	}

	@Override
	public void onClick(View v) {
		WebSettings settings = owner.getSettings();
		// The default of 2 is kept only when NORMAL moves up to LARGER.
		int value = 2;
		TextSize fontSize = settings.getTextSize();
		// Each tap moves up one step. LARGEST only shows a toast and keeps 3.
		if (fontSize == TextSize.SMALLEST) {
			// Example: from SMALLEST, one tap gives SMALLER and stores 0, and a second tap gives
			// NORMAL and stores 1.
			settings.setTextSize(TextSize.SMALLER);
			value = 0;
		} else if (fontSize == TextSize.SMALLER) {
			settings.setTextSize(TextSize.NORMAL);
			value = 1;
		} else if (fontSize == TextSize.NORMAL) {
			settings.setTextSize(TextSize.LARGER);
		} else if (fontSize == TextSize.LARGER) {
			settings.setTextSize(TextSize.LARGEST);
			value = 3;
		} else if (fontSize == TextSize.LARGEST) {
			MyToast.showCenteredToast(owner.context.getApplicationContext(), "已是最大字体");
			value = 3;

		}
		AppPreferences.getInstance().setFontSize(value);
	}
}

/*
 * An activity whose only code supplies its title text to TitleActivity.
 */
package com.obdera.med.mobileClass.phone.faq.ui;

import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 答疑
 */
public class FaqAllListActivity extends TitleActivity {

	public FaqAllListActivity() {
		super("答疑");
	}
}

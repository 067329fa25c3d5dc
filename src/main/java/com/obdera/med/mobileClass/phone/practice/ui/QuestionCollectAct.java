/*
 * Question favorites screen: a TitleActivity given only its title text.
 */
package com.obdera.med.mobileClass.phone.practice.ui;

import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 试题收藏
 */
public class QuestionCollectAct extends TitleActivity {

	public QuestionCollectAct() {
		super("试题收藏");
	}
}

/*
 * Wrong-answer book screen: a TitleActivity given only its title text.
 */
package com.obdera.med.mobileClass.phone.practice.ui;

import com.obdera.med.mobileClass.phone.app.ui.TitleActivity;

/**
 * 错题本
 */
public class WrongCollectAct extends TitleActivity {

	public WrongCollectAct() {
		super("错题本");
	}
}

/*
 * Lazily created single PrefsBase instance; ZipActivateUtil saves course activation keys through
 * it.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.base.PrefsBase;

/**
 * 保存课件激活信息
 */
public class CwareManager extends PrefsBase {
	protected static CwareManager instance;

	public static CwareManager getInstance() {
		if (instance == null) {
			instance = new CwareManager();
		}
		return instance;
	}
}

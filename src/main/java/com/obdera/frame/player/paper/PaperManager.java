/*
 * Lazily created singleton that release clears, so the next getInstance builds a fresh instance.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

/**
 * 讲义管理，播放界面打开期间一个实例
 */
public class PaperManager {

	private static PaperManager instance;

	public static PaperManager getInstance(Context context) {
		if (instance == null) {
			instance = new PaperManager();
		}
		return instance;
	}

	public void release() {
		instance = null;
	}
}

/*
 * Handout view: its page list, a page lookup for a time string, and release.
 */
package com.obdera.frame.player.paper;

import java.util.List;

/**
 * 播放界面上的讲义
 */
public interface PaperUI {
	void release();

	List getPages();

	int getPageTime(String time);
}

/*
 * Seeks the player to the time of a selected slide page, but only when the activity's paper UI has
 * at least one page; otherwise the selection is ignored.
 */
package com.obdera.med.mobileClass.phone.player.ui;

/**
 * 点击PPT图片进行页面的跳转
 */
class PaperPageSelectListener implements PaperUI.OnPageSelectListener {
	final PlayController controller;

	PaperPageSelectListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onPageSelected(String time) {
		int position = -1;
		if (controller.activity.paperUi != null
				&& controller.activity.paperUi.getPages() != null
				&& controller.activity.paperUi.getPages().size() > 0) {
			position = controller.activity.paperUi
					.getPageTime(time);
			// The page time is multiplied by 1000 before seekTo, so a page time of 75 becomes
			// 75000.
			position = position * 1000;
			controller.player.seekTo(position);
		}
	}

}

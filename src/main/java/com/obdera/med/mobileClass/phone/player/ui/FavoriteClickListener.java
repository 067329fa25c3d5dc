/*
 * Toggles the current courseware as a favourite through the controller's favoriteService, keyed by
 * courseware id, subject id, course id and user id. The star icon and a toast change to match each
 * toggle, and without a purchase a click only shows a dialog.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;

class FavoriteClickListener implements View.OnClickListener {
	final PlayController controller;

	FavoriteClickListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (controller.isBuy) {
			// isFavorite takes uid before the course id, while removeFavorite below takes the
			// course id before uid.
			if (controller.favoriteService.isFavorite(controller.playList.getCwareId(), controller.playList
					.getSubject().getId(),  controller.uid, PageExtra.getCourseId())) {
				controller.favoriteService.removeFavorite(controller.playList.getCwareId(), controller.playList
						.getSubject().getId(), PageExtra.getCourseId(), controller.uid);
				controller.favoriteImageView.setImageResource(R.drawable.player_video_btn_sc_normal);
				MyToast.showToast(controller.activity, "取消收藏");
			} else {
				// Adding also stores the current video's title and the course name alongside the
				// keys.
				controller.favoriteService.addFavorite(controller.playList.getCwareId(), controller.playList
						.getCurrentVideo().getTitle(), controller.playList.getSubject().getId(),
						 PageExtra.getCourseId(), controller.uid,
						 PageExtra.getCourseName());
				controller.favoriteImageView.setImageResource(R.drawable.player_video_btn_sc_highlight);
				MyToast.showToast(controller.activity, "课程已收藏");
			}
		} else {
			controller.showMessageDialog("课程开通后才可使用");
		}

	}
}

/*
 * Toggles the chapter panel owned by the shared PlayController. A click while the panel is hidden
 * either pauses playback and opens a freshly rebuilt panel, or, without access, only shows a
 * toast. A click while the panel is shown hides and empties it and resumes playback.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.view.View;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;

class ChapterPanelClickListener implements View.OnClickListener{
    final PlayController controller;
    ChapterPanelClickListener(PlayController controller){
        this.controller = controller;
    }
    @Override
    public void onClick(View v) {
        // Opening pauses playback and closing resumes it.
        if (controller.chapterPanel.getVisibility() == View.GONE) {
            // With no play list loaded, a click on the hidden panel does nothing at all.
            if (controller.playList != null) {

                if (controller.activity.hasAccess) {
                    controller.pause();
                    controller.chapterPanel.setVisibility(View.VISIBLE);
                    // Old child views are cleared before loadChapterPanel runs, so entries from
                    // the previous opening are gone before new ones are added.
                    controller.chapterPanel.removeAllViews();

                    controller.loadChapterPanel();

                } else {

                    // Without access, the toast depends on login state: logged-in users are told
                    // they have not bought the course, others that they have not logged in.
                    if (PageExtra.isLogin()) {
                        MyToast.showToast(controller.activity, "您还没有购买");
                    } else {
                        MyToast.showToast(controller.activity, "您还没有登录");
                    }

                }
            }

        } else {
            controller.resume();
            controller.chapterPanel.setVisibility(View.GONE);
            controller.chapterPanel.removeAllViews();

        }

    }

}

/*
 * Completes LoginAutoActivity once chapters load. The list Volley delivers is not used; chapters
 * for cwareId and the current uid are read from videoCache instead, put into a result intent under
 * videoChapters, and the progress indicator is dismissed before the activity finishes.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.obdera.lib.util.DateUtil;
import com.obdera.med.mobileClass.phone.app.data.VideoResponseParser;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AutoChaptersListener implements Response.Listener<List<VideoChapter>> {

    final LoginAutoActivity activity;

    AutoChaptersListener(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onResponse(List<VideoChapter> chapters) {
	// Stamps cacheKey with the current time once chapters arrive.
	new VideoResponseParser(activity.context).saveUpdateTime(activity.cacheKey, DateUtil.format(new Date()));
	// getChapters must return an ArrayList for this cast to succeed, and the ArrayList form is
	// what putExtra accepts as a Serializable extra.
	activity.videoChapters = (ArrayList) activity.videoCache
		.getChapters(activity.cwareId, PageExtra.getUid());
	Intent intent = new Intent();
	intent.putExtra("videoChapters", activity.videoChapters);
	// RESULT_CANCELED carries the chapter list back to the caller before finishing.
	activity.setResult(Activity.RESULT_CANCELED, intent);
	activity.loginView.dismissProgress();
	activity.finish();
    }

}

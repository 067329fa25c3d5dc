/*
 * Volley GET request that turns a course-ware chapter reply into VideoChapter objects, each
 * holding its Video list, and writes them through VideoChapterDao before anyone sees them.
 * parseNetworkResponse runs on Volley's worker thread. It decodes the body as UTF-8, parses it,
 * saves the result and returns either a success or a ParseError. deliverResponse then hands the
 * list to the listener. setParams must be called before the request is queued, because the save
 * step reads cwareId, uid and getType, and these stay null otherwise.
 */
package com.obdera.med.mobileClass.phone.app.service;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.mobileClass.phone.app.dao.VideoChapterDao;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件的章节与视频；解析后存入本地，再交给 listener
 */
public class VideoChaptersRequest extends Request<List<VideoChapter>> {

	private final Context context;
	private final Response.Listener<List<VideoChapter>> listener;
	private String cwareId;
	private String uid;
	private String getType;

	public VideoChaptersRequest(Context context, String url,
			Response.Listener<List<VideoChapter>> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.context = context;
		this.listener = listener;
	}

	public void setParams(String cwareId, String uid, String getType) {
		this.cwareId = cwareId;
		this.uid = uid;
		this.getType = getType;
	}

	@Override
	protected Response<List<VideoChapter>> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
			// Any code other than the string "1", including a missing code field, is reported as a
			// ParseError and nothing is saved.
			if (!"1".equals(json.optString("code"))) {
				return Response.error(new ParseError(response));
			}
			// getJSONArray and the getString calls below throw JSONException when a field is
			// missing. So one chapter or video without chapterID, chapterName, videos, videoID,
			// title, videoUrl or freeFlag fails the whole reply. Only pointVideoUrl and audioUrl
			// may be absent.
			JSONArray items = json.getJSONArray("chapters");
			List<VideoChapter> chapters = new ArrayList<VideoChapter>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);
				VideoChapter chapter = new VideoChapter();
				chapter.chapterId = c.getString("chapterID");
				chapter.chapterName = c.getString("chapterName");
				JSONArray videos = c.getJSONArray("videos");
				for (int j = 0; j < videos.length(); j++) {
					JSONObject v = videos.getJSONObject(j);
					Video video = new Video();
					video.id = v.getString("videoID");
					video.title = v.getString("title");
					video.videoUrl = v.getString("videoUrl");
					video.pointVideoUrl = v.optString("pointVideoUrl");
					video.audioUrl = v.optString("audioUrl");
					video.freeFlag = v.getString("freeFlag");
					chapter.getVideos().add(video);
				}
				chapters.add(chapter);
			}
			// Saving before Response.success keeps the local write off the main thread and limits
			// it to fully parsed replies; a JSONException thrown earlier skips it.
			new VideoChapterDao(context).saveChapters(cwareId, uid, getType, chapters);
			return Response.success(chapters, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<VideoChapter> chapters) {
		// Volley calls this on the main thread with the list built in parseNetworkResponse.
		listener.onResponse(chapters);
	}
}

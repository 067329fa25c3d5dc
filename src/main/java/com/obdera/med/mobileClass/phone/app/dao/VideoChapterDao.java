/*
 * Keeps each user's subjects, and each courseware's chapters and videos, in the SQLite database
 * "course.db" so they can be read offline. saveCourses and saveChapters each replace the user's
 * earlier rows inside one transaction. getChapters rebuilds the chapters with their videos in the
 * saved order using seq. hasPurchased opens its own helper on the application context.
 */
package com.obdera.med.mobileClass.phone.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.mobileClass.phone.app.entity.CourseInfo;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的用户课程与课件章节、视频
 */
public class VideoChapterDao extends SQLiteOpenHelper {

	public VideoChapterDao(Context context) {
		// The application context keeps the helper from holding an activity. onUpgrade does
		// nothing, so raising the version leaves the existing tables as they are.
		super(context.getApplicationContext(), "course.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has a primary key or unique constraint; duplicate rows are avoided only by the
		// delete-before-insert in the save methods.
		db.execSQL("CREATE TABLE subject (uid TEXT, subjectid INTEGER, purchased INTEGER)");
		db.execSQL("CREATE TABLE chapter (cwareid TEXT, uid TEXT, gettype TEXT, chapterid TEXT,"
				+ " chaptername TEXT, seq INTEGER)");
		// Videos link to their chapter through cwareid, uid and chapterid, and seq orders them
		// within that chapter.
		db.execSQL("CREATE TABLE video (cwareid TEXT, uid TEXT, chapterid TEXT, videoid TEXT,"
				+ " title TEXT, videourl TEXT, pointvideourl TEXT, audiourl TEXT, freeflag TEXT,"
				+ " seq INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 该用户是否已购买该科目 */
	public static boolean hasPurchased(int subjectId, String uid) {
		VideoChapterDao dao = new VideoChapterDao(BaseApplication.getInstance());
		// subjectId is bound as text; SQLite converts it for comparison with the INTEGER column,
		// so "5" matches 5.
		Cursor cursor = dao.getReadableDatabase().rawQuery(
				"SELECT 1 FROM subject WHERE uid = ? AND subjectid = ? AND purchased = 1",
				new String[] { uid, String.valueOf(subjectId) });
		try {
			// True when at least one row has purchased = 1, including when duplicates exist.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void saveCourses(String uid, List<CourseInfo> courses) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first leaves exactly the given list, so an empty list clears the user's
			// subjects.
			db.delete("subject", "uid = ?", new String[] { uid });
			for (CourseInfo course : courses) {
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("subjectid", course.subjectId);
				values.put("purchased", course.purchased ? 1 : 0);
				db.insert("subject", null, values);
			}
			// Without this mark endTransaction rolls back, so an exception in the loop keeps the
			// old rows.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveChapters(String cwareId, String uid, String getType, List<VideoChapter> chapters) {
		SQLiteDatabase db = getWritableDatabase();
		String[] key = new String[] { cwareId, uid };
		db.beginTransaction();
		try {
			db.delete("chapter", "cwareid = ? AND uid = ?", key);
			// Videos are deleted along with chapters so no video is left for a chapter that is no
			// longer saved.
			db.delete("video", "cwareid = ? AND uid = ?", key);
			for (int i = 0; i < chapters.size(); i++) {
				VideoChapter chapter = chapters.get(i);
				ContentValues values = new ContentValues();
				values.put("cwareid", cwareId);
				values.put("uid", uid);
				values.put("gettype", getType);
				values.put("chapterid", chapter.chapterId);
				values.put("chaptername", chapter.chapterName);
				// seq stores the list index so getChapters can restore the order.
				values.put("seq", i);
				db.insert("chapter", null, values);
				for (int j = 0; j < chapter.getVideos().size(); j++) {
					Video video = chapter.getVideos().get(j);
					values = new ContentValues();
					values.put("cwareid", cwareId);
					values.put("uid", uid);
					values.put("chapterid", chapter.chapterId);
					values.put("videoid", video.id);
					values.put("title", video.title);
					values.put("videourl", video.videoUrl);
					values.put("pointvideourl", video.pointVideoUrl);
					values.put("audiourl", video.audioUrl);
					values.put("freeflag", video.freeFlag);
					// Video seq restarts at 0 in each chapter.
					values.put("seq", j);
					db.insert("video", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<VideoChapter> getChapters(String cwareId, String uid) {
		SQLiteDatabase db = getReadableDatabase();
		List<VideoChapter> chapters = new ArrayList<VideoChapter>();
		// Chapters are read and their cursor closed before any video query runs.
		Cursor c = db.rawQuery("SELECT chapterid, chaptername FROM chapter"
				+ " WHERE cwareid = ? AND uid = ? ORDER BY seq", new String[] { cwareId, uid });
		try {
			while (c.moveToNext()) {
				VideoChapter chapter = new VideoChapter();
				chapter.chapterId = c.getString(0);
				chapter.chapterName = c.getString(1);
				chapters.add(chapter);
			}
		} finally {
			c.close();
		}
		// One query per chapter; a chapter with no video rows keeps an empty list.
		for (VideoChapter chapter : chapters) {
			Cursor v = db.rawQuery("SELECT videoid, title, videourl, pointvideourl, audiourl,"
					+ " freeflag FROM video WHERE cwareid = ? AND uid = ? AND chapterid = ?"
					+ " ORDER BY seq", new String[] { cwareId, uid, chapter.chapterId });
			try {
				while (v.moveToNext()) {
					Video video = new Video();
					video.id = v.getString(0);
					video.title = v.getString(1);
					video.videoUrl = v.getString(2);
					video.pointVideoUrl = v.getString(3);
					video.audioUrl = v.getString(4);
					video.freeFlag = v.getString(5);
					chapter.getVideos().add(video);
				}
			} finally {
				v.close();
			}
		}
		return chapters;
	}
}

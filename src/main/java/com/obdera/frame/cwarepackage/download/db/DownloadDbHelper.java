/*
 * SQLite store of courseware downloads keyed by the pair cwareid and videoid; insert starts or
 * restarts a row, the update helpers set size, downloaded bytes or the finished state, and getPath
 * reads back the save path.
 */
package com.obdera.frame.cwarepackage.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 课件下载记录：保存路径、文件大小、已下载大小和状态（1 为下载完成）
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	private static final String TABLE = "download";
	private static final String WHERE = "cwareid=? AND videoid=?";

	public DownloadDbHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets CONFLICT_REPLACE in insert find the existing row
		// for the same pair.
		db.execSQL("CREATE TABLE download (cwareid TEXT, videoid TEXT, path TEXT,"
				+ " size INTEGER DEFAULT 0, downloadsize INTEGER DEFAULT 0,"
				+ " state INTEGER DEFAULT 0, PRIMARY KEY (cwareid, videoid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 加入下载项，已有的记录重新开始 */
	public void insert(String cwareId, String videoId, String path) {
		ContentValues values = new ContentValues();
		values.put("cwareid", cwareId);
		values.put("videoid", videoId);
		values.put("path", path);
		// REPLACE deletes the old row and inserts a fresh one, so size, downloadsize and state
		// return to their defaults of 0.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 保存路径，没有记录时为 "" */
	public String getPath(String cwareId, String videoId) {
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "path" }, WHERE,
				new String[] { cwareId, videoId }, null, null, null);
		try {
			// An unknown pair gives an empty string, not null.
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public void updateFileSize(String cwareId, String videoId, int size) {
		update(cwareId, videoId, "size", size);
	}

	public void updateDownloadSize(String cwareId, String videoId, int size) {
		update(cwareId, videoId, "downloadsize", size);
	}

	public void setFinished(String cwareId, String videoId) {
		update(cwareId, videoId, "state", 1);
	}

	/**
	 * Changes one integer column of the matching row; it never inserts, so with no row for the
	 * pair nothing is written.
	 */
	private void update(String cwareId, String videoId, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		getWritableDatabase().update(TABLE, values, WHERE,
				new String[] { cwareId, videoId });
	}
}

/*
 * ContentProvider over one SQLite table of push records; every operation targets that table
 * whatever the URI path, passing selection, arguments and sort order straight through.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 推送历史记录存储（URI_JPUSH_HISTORY）
 */
public class PushHistoryProvider extends ContentProvider {

	private static final String TABLE = "history";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens the database file lazily on the first
		// read or write.
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// The new row id is appended to the given URI; a failed insert returns -1, which is
		// appended the same way.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection,
				selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "push_history.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id AUTOINCREMENT gives each record an id that is never reused, in the _id column
			// cursor adapters expect.
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT,"
					+ " data TEXT, title TEXT, message TEXT, state INTEGER,"
					+ " msg_id TEXT, date INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

/*
 * Keeps queued sync tasks in a single SQLite table and passes selections, projections and sort
 * orders straight through to it. The URI is read only for a row limit on queries and as the base
 * for the id of an inserted row. No change notification is sent for any write.
 */
package com.evvilin.core.sync.queue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evvilin.core.DataContract;

/**
 * The task queue behind SyncTaskQueue: content://com.evvilin.colorize.hd.Queue/task
 */
public class SyncTaskProvider extends ContentProvider {

	private static final String QUEUE_TABLE = "queue";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database is at version 1 and onUpgrade does nothing, so raising the version would
		// leave the existing table unchanged.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "queue.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT keeps ids rising, so ids of deleted tasks are never reused.
				db.execSQL("CREATE TABLE " + QUEUE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, task TEXT, status TEXT, day TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The limit string from the URI goes into the LIMIT clause; a null limit means no LIMIT
		// clause at all.
		return mOpenHelper.getReadableDatabase().query(QUEUE_TABLE, projection, selection, selectionArgs, null, null, sortOrder, DataContract.TaskQueue.getLimit(uri));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert returns -1 from SQLite, and that -1 is appended to the URI as the id.
		return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(QUEUE_TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(QUEUE_TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(QUEUE_TABLE, values, selection, selectionArgs);
	}
}

// Stand-in for the device's SMS provider (authority sms), which Robolectric lacks: an in-memory SQLite
// store of the messages inserted into it; inbox lists the received ones (type 1). An insert without a
// thread_id joins the thread of an earlier message from the same number, or starts a new one.
package com.evvilin.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SmsProvider extends ContentProvider {
	private static final int ALL = 0;
	private static final int INBOX = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, ALL);
		MATCHER.addURI("sms", "inbox", INBOX);
	}
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, body TEXT,"
				+ " read INTEGER DEFAULT 0, date INTEGER, type INTEGER DEFAULT 1)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) == INBOX) {
			selection = TextUtils.isEmpty(selection) ? "type = 1" : "(" + selection + ") AND type = 1";
		}
		return mDb.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (MATCHER.match(uri) == INBOX) {
			values.put("type", 1);
		}
		if (!values.containsKey("thread_id")) {
			values.put("thread_id", DatabaseUtils.longForQuery(mDb, "SELECT ifnull((SELECT thread_id FROM sms WHERE PHONE_NUMBERS_EQUAL(address, ?)),"
					+ " (SELECT ifnull(max(thread_id), 0) + 1 FROM sms))", new String[] { values.getAsString("address") }));
		}
		return ContentUris.withAppendedId(uri, mDb.insert("sms", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

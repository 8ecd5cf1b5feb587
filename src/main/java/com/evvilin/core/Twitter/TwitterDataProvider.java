/*
 * Abstract content provider over one SQLite table of Twitter statuses, keyed by status id plus
 * group id. insert, update and delete accept only the plain status URI. query also accepts a
 * per-group URI, which replaces the caller's selection with a group_id filter; it sorts newest
 * first by default, applies the URI's limit and can add a trailing MORE row for paging. The static
 * SaveStatus writes statuses through the content resolver with an update-then-insert per item,
 * records how many rows were new and trims the group to its newest 400.
 */
package com.evvilin.core.Twitter;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Settings;

import java.util.List;

public abstract class TwitterDataProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Only the helper is created here; SQLiteOpenHelper opens or creates the database on the
		// first getWritableDatabase or getReadableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != URI_STATUS) throw new IllegalArgumentException("Unknown URI " + uri);
		int count = mOpenHelper.getWritableDatabase().delete(STATUS_TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != URI_STATUS) throw new IllegalArgumentException("Unknown URI " + uri);
		// insert returns -1 when the row cannot be added, for example on a duplicate (_id,
		// group_id) key, and that makes the next line throw.
		long ret = mOpenHelper.getWritableDatabase().insert(STATUS_TABLE, "_id", values);
		if (ret <= 0) throw new SQLException("Failed to insert row into " + uri);
		// The appended number is the SQLite row id, not the status id.
		return ContentUris.withAppendedId(DataContract.Twitter.CONTENT_URI, ret);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != URI_STATUS) throw new IllegalArgumentException("Unknown URI " + uri);
		int count = mOpenHelper.getWritableDatabase().update(STATUS_TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (URI_MATCHER.match(uri)) {
		// This case has no break on purpose: it replaces any caller selection with the group
		// filter and then falls into URI_STATUS.
		case URI_STATUS_FILTER:
			selection = "group_id=?";
			selectionArgs = new String[] { DataContract.Twitter.getGroupId(uri) };
		case URI_STATUS:
			break;
		default:
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
		if (sortOrder == null) sortOrder = "created_at desc";
		// Integer.valueOf on this value runs only when paging is enabled, so in that case the URI
		// must carry a numeric limit.
		String limit = DataContract.Twitter.getLimit(uri);
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(STATUS_TABLE);
		Cursor c = qBuilder.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder, limit);
		// The projection must be non-null, since its length sizes every copied row.
		MatrixCursor ret = new MatrixCursor(projection);
		int count = 0;
		if (c.moveToFirst()) {
			// The query cursor was built from the same projection, so this index is also the slot
			// in values.
			int createdAtColumn = c.getColumnIndex(DataContract.Twitter.CREATED_TIME);
			do {
				count++;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					DataContract.mappingCursorValue(c, values, i);
				}
				// Overwrites whatever mappingCursorValue put in this slot with the column read as
				// a long.
				if (createdAtColumn != -1) values[createdAtColumn] = c.getLong(createdAtColumn);
				ret.addRow(values);
			} while (c.moveToNext());

			// A full page suggests more rows exist: with limit 20, 20 rows add a MORE row, while
			// 19 rows mean the end was reached.
			if (DataContract.Twitter.getEnabledPagging(uri) && count == Integer.valueOf(limit)) {
				Object[] values = new Object[projection.length];
				// The MORE marker goes in column 0, with every other column null.
				values[0] = ACTION.MORE;
				ret.addRow(values);
			}
		}
		// The rows have been copied, so the database cursor can be closed before returning.
		c.close();
		// Observers of this URI are told about later changes, which update and delete announce
		// through notifyChange.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	private static final String DATABASE_NAME = "twitter.db";
	/**
	 * Raising this version runs onUpgrade, which drops every stored status.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Public because the table name is also used in SaveStatus's trimming subquery.
	 */
	public static final String STATUS_TABLE = "status";

	private static final int URI_STATUS = 0;
	private static final int URI_STATUS_FILTER = 1;

	private DatabaseHelper mOpenHelper;
	/**
	 * Built once, when the class loads, and shared by all instances.
	 */
	private static final UriMatcher URI_MATCHER = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(DataContract.Twitter.CONTENT_AUTHORITY, "twitter", URI_STATUS);
		matcher.addURI(DataContract.Twitter.CONTENT_AUTHORITY, "twitter/*", URI_STATUS_FILTER);
		return matcher;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite key lets the same status be stored once for each group that shows it.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + STATUS_TABLE + " (" +
					"_id TEXT, " +
					"created_at INTEGER, " +
					"userid TEXT, " +
					"username TEXT, " +
					"screenname TEXT, " +
					"text TEXT, " +
					"profileimageurl TEXT, " +
					"isretweet INTEGER DEFAULT 0, " +
					"source TEXT, " +
					"isretweetedbyme INTEGER DEFAULT 0, " +
					"twitpicurl TEXT, " +
					"recipient_id TEXT, " +
					"recipient_screen_name TEXT, " +
					"retweetusername TEXT, " +
					"retweetscreenname TEXT, " +
					"inreplytostatusid TEXT, " +
					"inreplytoscreenname TEXT, " +
					"inreplytouserid TEXT, " +
					"isfavorited INTEGER DEFAULT 0, " +
					"group_id TEXT, " +
					"PRIMARY KEY (_id, group_id));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade throws away the cached statuses and rebuilds an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + STATUS_TABLE);
			onCreate(db);
		}
	}

	/** Saves the statuses into the group and returns the largest status id saved (0 if none), the next since_id. */
	public static long SaveStatus(Context context, String groupID, List<TwitterStatusItem> statuses) {
		// Holds the largest parsed status id; it stays 0 when the list is empty or no id could be
		// parsed.
		long lastId = 0;
		ContentResolver contentResolver = context.getContentResolver();
		int count = 0;
		for (TwitterStatusItem item : statuses) {
			ContentValues values = new ContentValues();
			values.put("_id", item.id);
			values.put("group_id", groupID);
			values.put("created_at", item.createdTime);
			values.put("userid", item.userId);
			values.put("username", item.userName);
			values.put("screenname", item.screenName);
			values.put("text", item.text);
			values.put("profileimageurl", item.profileImageUrl);
			values.put("isretweet", item.isRetweet);
			values.put("source", item.source);
			values.put("isretweetedbyme", item.isRetweetedByMe);
			values.put("twitpicurl", item.twitpicUrl);
			values.put("recipient_id", item.recipientId);
			values.put("recipient_screen_name", item.recipientScreenName);
			values.put("retweetusername", item.retweetUserName);
			values.put("retweetscreenname", item.retweetScreenName);
			values.put("inreplytostatusid", item.inReplyToStatusId);
			values.put("inreplytoscreenname", item.inReplyToScreenName);
			values.put("inreplytouserid", item.inReplyToUserId);
			values.put("isfavorited", item.isFavorited);
			try {
				// Updates by (_id, group_id) first and inserts only when no row matched, so count
				// includes only new rows: for five items, three of them already stored, count ends
				// at 2.
				if (contentResolver.update(DataContract.Twitter.CONTENT_URI, values, "_id=? and group_id=?", new String[] { item.id, groupID }) == 0) {
					contentResolver.insert(DataContract.Twitter.CONTENT_URI, values);
					count++;
				}
				// Ids are compared as numbers. Any exception from the write or the parse is
				// swallowed, and the loop moves on to the next item.
				lastId = Math.max(lastId, Long.parseLong(item.id));
			} catch (Exception e) {
			}
		}
		// The number of newly inserted statuses is stored as the Twitter widget's last read
		// position.
		Settings.setLastReadPosition(context, WidgetType.TWITTER, count);
		// Keep only the newest 400 statuses of the group
		contentResolver.delete(DataContract.Twitter.CONTENT_URI, "group_id = ? and _id not in (select _id from " + STATUS_TABLE + " where group_id = ? order by created_at desc limit 400)", new String[] { groupID, groupID });
		return lastId;
	}
}

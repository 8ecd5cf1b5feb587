// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks:
// an in-memory SQLite store of the groups, contacts and data rows inserted into it (data rows name their
// contact_id: phone_v2 numbers in data1, group_membership group ids in data1, photo bytes in data15).
// contacts derives has_phone_number and photo_id from the data rows; phone_lookup/<number> matches numbers
// with PHONE_NUMBERS_EQUAL; contacts/<id>/photo answers the contact's photo row.
package com.evvilin.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private static final int GROUPS = 0;
	private static final int DATA = 1;
	private static final int CONTACTS = 2;
	private static final int PHONE_LOOKUP = 3;
	private static final int CONTACT_PHOTO = 4;
	private static final String[] TABLES = { "groups", "data", "contacts" };
	private static final String[] VIEWS = { "groups", "data_view", "contacts_view" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "groups", GROUPS);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
	}
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
		mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, starred INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1)");
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
		mDb.execSQL("CREATE VIEW data_view AS SELECT d.*, c.display_name AS display_name FROM data d JOIN contacts c ON d.contact_id = c._id");
		mDb.execSQL("CREATE VIEW contacts_view AS SELECT c._id AS _id, c.display_name AS display_name, ifnull(c.lookup, c._id) AS lookup,"
				+ " c.starred AS starred, c.in_visible_group AS in_visible_group,"
				+ " CAST(EXISTS (SELECT 1 FROM data d WHERE d.contact_id = c._id AND d.mimetype = 'vnd.android.cursor.item/phone_v2') AS INTEGER) AS has_phone_number,"
				+ " (SELECT d._id FROM data d WHERE d.contact_id = c._id AND d.mimetype = 'vnd.android.cursor.item/photo') AS photo_id FROM contacts c");
		// photo_uri is always null here, even for a contact with a photo row, unlike the device
		// provider.
		mDb.execSQL("CREATE VIEW phone_lookup_view AS SELECT c.*, d.data2 AS type, d.data3 AS label, d.data1 AS number, NULL AS photo_uri"
				+ " FROM contacts_view c JOIN data d ON d.contact_id = c._id WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		switch (match) {
		case GROUPS:
		case DATA:
		case CONTACTS:
			return mDb.query(VIEWS[match], projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			return mDb.query("phone_lookup_view", projection, "PHONE_NUMBERS_EQUAL(number, ?)", new String[] { uri.getLastPathSegment() }, null, null, null);
		case CONTACT_PHOTO:
			return mDb.query("data", projection, "contact_id = ? AND mimetype = 'vnd.android.cursor.item/photo'", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		// Contacts can be inserted directly here, whereas the device provider refuses inserts into
		// contacts and builds them from raw contacts.
		if (match < GROUPS || match > CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ContentUris.withAppendedId(uri, mDb.insert(TABLES[match], null, values));
	}

	/**
	 * Updates and deletes throw here, whereas the device provider supports both.
	 */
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

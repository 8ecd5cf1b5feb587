// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric lacks:
// an in-memory SQLite store of the calendars and events inserted into it; instances/when/<begin>/<end>
// lists the events overlapping that range with their Julian start and end days.
package com.evvilin.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {
	private static final int CALENDARS = 0;
	private static final int EVENTS = 1;
	private static final int INSTANCES = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.calendar", "calendars", CALENDARS);
		MATCHER.addURI("com.android.calendar", "events", EVENTS);
		MATCHER.addURI("com.android.calendar", "instances/when/#/#", INSTANCES);
	}
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, calendar_color INTEGER DEFAULT 0, visible INTEGER DEFAULT 1)");
		mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER,"
				+ " allDay INTEGER DEFAULT 0, eventLocation TEXT, rrule TEXT, eventColor INTEGER DEFAULT 0, eventTimezone TEXT)");
		mDb.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER)");
		mDb.execSQL("CREATE VIEW instances_view AS SELECT i._id AS _id, i.event_id AS event_id, i.begin AS begin, i.end AS end,"
				+ " i.startDay AS startDay, i.endDay AS endDay, e.title AS title, e.allDay AS allDay, e.eventLocation AS eventLocation,"
				+ " e.rrule AS rrule, e.eventColor AS eventColor, e.calendar_id AS calendar_id, c.calendar_color AS calendar_color"
				+ " FROM instances i JOIN events e ON i.event_id = e._id LEFT JOIN calendars c ON e.calendar_id = c._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return mDb.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
		case EVENTS:
			return mDb.query("events", projection, selection, selectionArgs, null, null, sortOrder);
		case INSTANCES:
			String range = "begin <= " + Long.parseLong(uri.getPathSegments().get(3)) + " AND end >= " + Long.parseLong(uri.getPathSegments().get(2));
			return mDb.query("instances_view", projection, TextUtils.isEmpty(selection) ? range : "(" + selection + ") AND " + range,
					selectionArgs, null, null, sortOrder == null ? "begin" : sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			id = mDb.insert("calendars", null, values);
			break;
		case EVENTS:
			// Each event gets exactly one instance row from dtstart to dtend, and rrule is stored
			// but never expanded, unlike the device provider, which adds a row for each
			// recurrence.
			id = mDb.insert("events", null, values);
			long begin = values.getAsLong("dtstart");
			long end = values.containsKey("dtend") ? values.getAsLong("dtend") : begin;
			boolean allDay = values.containsKey("allDay") && values.getAsInteger("allDay") != 0;
			ContentValues instance = new ContentValues();
			instance.put("event_id", id);
			instance.put("begin", begin);
			instance.put("end", end);
			instance.put("startDay", julianDay(begin, allDay));
			instance.put("endDay", julianDay(Math.max(begin, end - 1), allDay));
			mDb.insert("instances", null, instance);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	private static int julianDay(long millis, boolean allDay) {
		return Time.getJulianDay(millis, allDay ? 0 : TimeZone.getDefault().getOffset(millis) / 1000);
	}

	/**
	 * Updates throw here, as deletes do below, whereas the device provider allows both on
	 * calendars and events.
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

package com.evvilin.colorize.hd;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;

import com.evvilin.stubs.CalendarProvider;
import com.evvilin.stubs.ContactsProvider;
import com.evvilin.stubs.SmsProvider;

import org.robolectric.Robolectric;

/** Demo input of the Calendar, Contact and Message widgets, put in through the device-provider stand-ins. */
public class CalendarFixtures {
	public static final String ALICE = "+15550101", STRANGER = "+15550199";
	/**
	 * DAY is a fixed 24 hours, so it is added to UTC times or used as an approximate age, never
	 * across a local summer-time change.
	 */
	public static final long HOUR = 3600000L, DAY = 24 * HOUR;

	/** The device's providers, and its clock: Robolectric's framework clock starts in 1970, the app's is the real one. */
	public static void setUpDevice() {
		// These authorities are the ones the widgets query, so the stubs answer in place of the
		// device's providers.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	/** Local midnight, days from today. */
	public static long day(int days) {
		// Uses the default time zone at call time, so tests that change it must do so before
		// calling. An out-of-range day rolls over on normalize, e.g. the 30th plus 5 in a 31-day
		// month gives the 4th of the next.
		Time t = new Time();
		t.setToNow();
		t.set(t.monthDay + days, t.month, t.year);
		return t.normalize(true);
	}

	/** Today 10-11 with a location, tomorrow all day, in ten days 9-10. */
	public static void seedCalendar() {
		ContentValues cal = new ContentValues();
		cal.put("calendar_displayName", "Home");
		cal.put("calendar_color", 0xFF3366CC);
		insert("content://com.android.calendar/calendars", cal);
		event("Dentist", day(0) + 10 * HOUR, day(0) + 11 * HOUR, false, "Main Street");
		Time utc = new Time(Time.TIMEZONE_UTC);
		// Local noon tomorrow falls on the same UTC date for offsets up to 12 hours, so the
		// holiday keeps tomorrow's date.
		utc.set(day(1) + 12 * HOUR);
		utc.set(utc.monthDay, utc.month, utc.year);
		event("Holiday", utc.normalize(true), utc.normalize(true) + DAY, true, null);
		event("Review", day(10) + 9 * HOUR, day(10) + 10 * HOUR, false, null);
	}

	/**
	 * Every event goes to calendar 1, the one seeded first. Tests expect event ids in insertion
	 * order: Dentist 1, Holiday 2, Review 3.
	 */
	static void event(String title, long begin, long end, boolean allDay, String location) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", begin);
		v.put("dtend", end);
		v.put("allDay", allDay ? 1 : 0);
		v.put("eventLocation", location);
		insert("content://com.android.calendar/events", v);
	}

	/** Alice (starred, phone), Bob (group Friends, phone), Carol (no phone). */
	public static void seedContacts() {
		ContentValues group = new ContentValues();
		group.put("title", "Friends");
		// The group's id is what a membership row stores in data1.
		long friends = insert("content://com.android.contacts/groups", group);
		// Alice is inserted first and so is contact 1, the person her messages point to.
		data(contact("Alice Adams", 1), "phone_v2", ALICE);
		long bob = contact("Bob Brown", 0);
		data(bob, "phone_v2", "+15550102");
		data(bob, "group_membership", String.valueOf(friends));
		contact("Carol Clark", 0);
	}

	private static long contact(String name, int starred) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("starred", starred);
		return insert("content://com.android.contacts/contacts", v);
	}

	private static void data(long contact, String mimetype, String data1) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contact);
		v.put("mimetype", "vnd.android.cursor.item/" + mimetype);
		v.put("data1", data1);
		insert("content://com.android.contacts/data", v);
	}

	/** Four received SMS, the newest two unread: two from Alice (contact 1), two from a number no contact has. */
	public static void seedMessages() {
		long now = System.currentTimeMillis();
		sms(STRANGER, null, "Your parcel is on its way", now - 3 * DAY, 1);
		sms(ALICE, 1L, "See you at the dentist?", now - 2 * DAY, 1);
		sms(STRANGER, null, "Parcel delivered", now - 2 * HOUR, 0);
		sms(ALICE, 1L, "Running late", now - HOUR, 0);
	}

	/**
	 * person is null for a sender no contact has. read is 1 for read and 0 for unread.
	 */
	public static void sms(String address, Long person, String body, long date, int read) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("person", person);
		v.put("body", body);
		v.put("date", date);
		v.put("read", read);
		insert("content://sms/inbox", v);
	}

	/** The activity the app started last, or null. */
	public static Intent started() {
		// Robolectric removes the intent it returns, so each call yields the next started
		// activity.
		return shadowOf(WidgetHost.app()).getNextStartedActivity();
	}

	/** Whether the app sent a broadcast with this action. */
	public static boolean broadcast(String action) {
		for (Intent intent : shadowOf(WidgetHost.app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) return true;
		}
		return false;
	}

	private static long insert(String uri, ContentValues values) {
		// The new row's id is the last segment of the returned URI.
		return Long.parseLong(WidgetHost.app().getContentResolver().insert(Uri.parse(uri), values).getLastPathSegment());
	}
}

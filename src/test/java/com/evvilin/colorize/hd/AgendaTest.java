/*
 * Robolectric tests for the agenda list widget, the agenda stack widget and the AgendaView day
 * view. Each test starts from a fresh process with the test calendar providers registered. Most
 * tests then seed the calendar through CalendarFixtures, place a widget with WidgetHost, and check
 * both the row texts and the intents that clicks start. Tests that change the default time zone
 * restore it in a finally block. The last two tests exercise ClientEvent directly, without a
 * widget.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.CalendarFixtures.HOUR;
import static com.evvilin.colorize.hd.CalendarFixtures.day;
import static com.evvilin.colorize.hd.CalendarFixtures.started;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.Agenda.AgendaStackWidgetProvider;
import com.evvilin.colorize.hd.Agenda.AgendaWidgetProvider;
import com.evvilin.colorize.hd.Agenda.ConfigurationActivity;
import com.evvilin.colorize.hd.Calendar.AgendaView;
import com.evvilin.core.Calendar.ClientEvent;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

	@Before
	public void setUp() {
		// The order matters: CalendarFixtures inserts through the providers that setUpDevice
		// registers, so any seeding works only after this call.
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
	}

	@Test
	public void agendaListsComingEventsUnderTodayTomorrowHeadersAndOpensThem() throws Exception {
		CalendarFixtures.seedCalendar();
		// Both preferences are set before the widget is placed, so its first render already
		// carries the Today/Tomorrow labels and the "(Main Street)" location suffix.
		Preferences.setPref(WidgetHost.app(), "PREF_TODAY_TOMORROW", true);
		Preferences.setPref(WidgetHost.app(), "PREF_SHOW_LOCATION", true);
		int id = WidgetHost.place(AgendaWidgetProvider.class);
		List<View> rows = WidgetHost.items(id);
		// There are three rows, one per seeded event: Dentist today, the all-day Holiday tomorrow
		// and Review in ten days. Review's date column is neither Today nor Tomorrow, hence the
		// looser pattern.
		assertEquals(3, rows.size());
		assertTrue(text(rows.get(0)), text(rows.get(0)).matches("Today \\| Dentist \\| .* \\(Main Street\\)"));
		assertEquals("Tomorrow | Holiday | All day ", text(rows.get(1)));
		assertTrue(text(rows.get(2)), text(rows.get(2)).matches("[^|]+ \\| Review \\| .*"));

		// The row click opens Dentist, the first event inserted and so events/1. Its beginTime
		// extra is the instance start, today at 10:00 local.
		WidgetHost.click(id, rows.get(0), R.id.item_layout);
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("content://com.android.calendar/events/1", open.getDataString());
		assertEquals(day(0) + 10 * HOUR, open.getLongExtra("beginTime", 0));
		// The header buttons are clicked without a row. The new-event button starts an insert on
		// the Events URI, and the menu button opens the agenda ConfigurationActivity.
		WidgetHost.click(id, R.id.new_event_button);
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		WidgetHost.click(id, R.id.menu_button);
		assertEquals(ConfigurationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void agendaStackShowsADayACardWithItsButtons() throws Exception {
		CalendarFixtures.seedCalendar();
		int id = WidgetHost.place(AgendaStackWidgetProvider.class);
		List<View> cards = WidgetHost.items(id);
		// There is one card per day, and the three seeded events fall on three different days.
		assertEquals(3, cards.size());
		assertTrue(text(cards.get(0)), text(cards.get(0)).contains("| Dentist |"));
		assertTrue(text(cards.get(1)), text(cards.get(1)).endsWith("| Holiday | All day"));

		// Unlike the list widget, a card click opens the AgendaView for that card's day, passing
		// today's local midnight as EDID. Each card carries its own new-event and menu buttons, so
		// they are clicked through the card view.
		WidgetHost.click(id, cards.get(0), R.id.item_layout);
		Intent dayView = started();
		assertEquals(AgendaView.class.getName(), dayView.getComponent().getClassName());
		assertEquals(day(0), dayView.getLongExtra("EDID", 0));
		WidgetHost.click(id, cards.get(0), R.id.new_event_button);
		assertEquals("vnd.android.cursor.item/event", started().getType());
		WidgetHost.click(id, cards.get(0), R.id.menu_button);
		assertEquals(ConfigurationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void agendaStackWithoutProEndsWithinAMonthWhateverTheSetting() {
		CalendarFixtures.seedCalendar();
		// Trip is 45 days ahead. Whatever value the agenda item-limit preference holds, the stack
		// without Pro still shows only the three seeded days and leaves Trip out.
		CalendarFixtures.event("Trip", day(45) + 9 * HOUR, day(45) + 10 * HOUR, false, null);
		Preferences.setPref(WidgetHost.app(), Preferences.getItemLimitKey(WidgetType.AGENDA), "3");
		assertEquals(3, WidgetHost.items(WidgetHost.place(AgendaStackWidgetProvider.class)).size());
	}

	/**
	 * Builds and fully sets up a new AgendaView for the day whose local midnight is passed in
	 * EDID. Each call makes a fresh activity.
	 */
	private static ListView dayView(long time) {
		AgendaView view = Robolectric.buildActivity(AgendaView.class, new Intent().putExtra("EDID", time)).setup().get();
		return view.getListView();
	}

	/**
	 * Renders one adapter row with no recycled view and returns its text, so rows can be read
	 * without a laid-out list.
	 */
	private static String entry(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	/** The instances overlapping a day are kept by their Julian days: tomorrow's all-day event, which begins at
	 * the end of today's range, belongs to tomorrow only. */
	@Test
	public void dayViewListsThatDaysEventsAndOpensThemOrANewOne() {
		CalendarFixtures.seedCalendar();
		ListView today = dayView(day(0));
		// A day lists its events followed by a "New event" entry, so the count is events plus one.
		// With an empty calendar the count is therefore 1.
		assertEquals(2, today.getCount());
		assertTrue(entry(today, 0), entry(today, 0).endsWith(" Dentist"));
		assertEquals("New event", entry(today, 1));
		ListView tomorrow = dayView(day(1));
		assertEquals("All day Holiday", entry(tomorrow, 0));

		today.performItemClick(today.getAdapter().getView(0, null, today), 0, 0);
		assertEquals("content://com.android.calendar/events/1", started().getDataString());
		today = dayView(day(0));
		// The "New event" entry starts an edit intent of the event MIME type, with a begin time
		// later than today's midnight.
		today.performItemClick(today.getAdapter().getView(1, null, today), 1, 0);
		Intent insert = started();
		assertEquals(Intent.ACTION_EDIT, insert.getAction());
		assertEquals("vnd.android.cursor.item/event", insert.getType());
		assertTrue(insert.getLongExtra("beginTime", 0) > day(0));
	}

	@Test
	public void emptyCalendarLeavesTheAgendaEmptyTillAnInsertedEventRefreshesIt() {
		// Placed before any seeding, both agenda widgets render zero rows and the day view holds
		// only its "New event" entry.
		int id = WidgetHost.place(AgendaWidgetProvider.class);
		assertEquals(0, WidgetHost.items(id).size());
		assertEquals(0, WidgetHost.items(WidgetHost.place(AgendaStackWidgetProvider.class)).size());
		assertEquals(1, dayView(day(0)).getCount());
		// Idling the main looper after seeding lets pending work run. The test then requires
		// REFRESH broadcasts for both the agenda and month item lists, and the already placed
		// agenda must show three rows.
		CalendarFixtures.seedCalendar();
		WidgetHost.idle();
		assertTrue(CalendarFixtures.broadcast("com.evvilin.colorize.hd.AGENDA.itemlist.REFRESH"));
		assertTrue(CalendarFixtures.broadcast("com.evvilin.colorize.hd.CALENDAR_MONTH.itemlist.REFRESH"));
		assertEquals(3, WidgetHost.items(id).size());
	}

	/** All-day events are kept at UTC midnights: west of UTC, a two-day one still reads from its first to its last day. */
	@Test
	public void multiDayAllDayEventShowsItsOwnDatesWestOfUtc() {
		// TimeZone.setDefault is process-wide, so the zone is restored in finally to keep it from
		// leaking into later tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			CalendarFixtures.seedCalendar();
			// Trip's start is built like the fixture Holiday. Take tomorrow noon local, read its
			// UTC date and take that date's UTC midnight. In New York this falls on the previous
			// local evening. Noon keeps the UTC date equal to the local one.
			Time utc = new Time(Time.TIMEZONE_UTC);
			utc.set(day(1) + 12 * HOUR);
			utc.set(utc.monthDay, utc.month, utc.year);
			CalendarFixtures.event("Trip", utc.normalize(true), utc.normalize(true) + 2 * CalendarFixtures.DAY, true, null);
			// The same date text is expected in the day view of day 2, Trip's second day, and in
			// an agenda row.
			String days = DateUtils.formatDateRange(WidgetHost.app(), day(1), day(3), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
			assertEquals(days + " Trip", entry(dayView(day(2)), 0));
			assertTrue(WidgetHost.items(WidgetHost.place(AgendaWidgetProvider.class)).stream().anyMatch(row -> text(row).contains("Trip | " + days)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** East of UTC+10 too, the day view is titled with the day it lists. */
	@Test
	public void dayViewTitleIsTheDayItListsEastOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
		try {
			// Auckland is more than ten hours ahead of UTC, so today's local midnight lies on the
			// previous UTC date. The title must still name the local day.
			AgendaView view = Robolectric.buildActivity(AgendaView.class, new Intent().putExtra("EDID", day(0))).setup().get();
			assertEquals(DateUtils.formatDateRange(WidgetHost.app(), day(0), day(0), 8), text(view.findViewById(R.id.dialog_title)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The days of an all-day event are UTC days: 12-16 March 2027 in New York, its 15th is still UTC midnight past summer time. */
	@Test
	public void allDayEventsDaysKeepTheirDatesAcrossSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// setNow picks a day of the event by its day number. getNowUtc must give that day's
			// UTC midnight, checked against Date.UTC so that no zone offset or summer-time hour
			// slips in.
			ClientEvent trip = new ClientEvent("", "Trip", Date.UTC(127, 2, 12, 0, 0, 0), Date.UTC(127, 2, 17, 0, 0, 0), 1, 1, 0, "1", 2461477, 2461481, null, null);
			trip.setNow(2461480);
			assertEquals(Date.UTC(127, 2, 15, 0, 0, 0), trip.getNowUtc());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** An event keeps its repetition rule, cloned too. */
	@Test
	public void eventsKeepTheirRepetitionRule() {
		// getRepetition is read from the clone, so the copy itself must carry the rule.
		assertEquals("FREQ=WEEKLY", new ClientEvent("", "Standup", 0, 0, 0, 1, 0, "1", 1, 1, null, "FREQ=WEEKLY").clone().getRepetition());
	}
}

/*
 * Robolectric tests for the week-row calendar widget, placed in a fresh process with the test
 * providers. Its first row is a header ending in the year, and the rows after it are weeks. A day
 * click opens AgendaView, and the agenda button switches the same widget to an event list whose
 * rows open events.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.CalendarFixtures.day;
import static com.evvilin.colorize.hd.CalendarFixtures.started;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evvilin.colorize.hd.Calendar.AgendaView;
import com.evvilin.colorize.hd.Calendar.CalendarWidgetProvider;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
	}

	/**
	 * Returns the first row whose text contains s, or null.
	 */
	private static View rowWith(List<View> rows, String s) {
		for (View row : rows) if (text(row).contains(s)) return row;
		return null;
	}

	@Test
	public void calendarShowsWeekRowsWithEventTitlesAndADayClickOpensTheDayView() throws Exception {
		CalendarFixtures.seedCalendar();
		int id = WidgetHost.place(CalendarWidgetProvider.class);
		List<View> rows = WidgetHost.items(id);
		Calendar today = Calendar.getInstance();
		assertTrue(text(rows.get(0)).endsWith(String.valueOf(today.get(Calendar.YEAR))));
		View week = rowWith(rows, "| Dentist");
		// Today's week row shows today's date followed by the Dentist title.
		assertTrue(text(week), text(week).contains(today.get(Calendar.DAY_OF_MONTH) + " | Dentist"));

		// Cell ids are item_<DAY_OF_WEEK>_layout, 1 for Sunday through 7 for Saturday, so today's
		// cell is found from today's weekday.
		int cell = WidgetHost.app().getResources().getIdentifier("item_" + today.get(Calendar.DAY_OF_WEEK) + "_layout", "id", WidgetHost.app().getPackageName());
		WidgetHost.click(id, week, cell);
		Intent dayView = started();
		assertEquals(AgendaView.class.getName(), dayView.getComponent().getClassName());
		assertEquals(day(0), dayView.getLongExtra("EDID", 0));
	}

	@Test
	public void calendarInAgendaModeListsEventsThatOpen() throws Exception {
		CalendarFixtures.seedCalendar();
		int id = WidgetHost.place(CalendarWidgetProvider.class);
		WidgetHost.click(id, R.id.agenda_button);
		List<View> rows = WidgetHost.items(id);
		assertEquals(3, rows.size());
		WidgetHost.click(id, rowWith(rows, "Review"), R.id.item_layout);
		// Review is the third event inserted, hence events/3.
		assertEquals("content://com.android.calendar/events/3", started().getDataString());
	}

	@Test
	public void emptyCalendarShowsTheMonthWithoutEvents() {
		List<View> rows = WidgetHost.items(WidgetHost.place(CalendarWidgetProvider.class));
		// Even a 28-day February starting on Sunday gives four week rows plus the header. With no
		// events, each week row holds only digits, spaces and separators.
		assertTrue(rows.size() >= 5);
		for (View week : rows.subList(1, rows.size())) assertTrue(text(week), text(week).matches("[0-9 |]+"));
	}

	@Test
	public void lightThemeWithoutColourBoxesDrawsThePlainLightWeekRows() {
		// With colour boxes off, the week row must be inflated from widget_calendar_light_item,
		// which the row reports through its widget_frame tag.
		Preferences.setPref(WidgetHost.app(), "PREF_SHOW_COLOR_BOX", false);
		View week = WidgetHost.items(WidgetHost.place(CalendarWidgetProvider.class)).get(1);
		assertEquals(R.layout.widget_calendar_light_item, week.getTag(android.R.id.widget_frame));
	}
}

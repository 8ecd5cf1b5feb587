/*
 * Robolectric tests for the month-grid widget on a seeded calendar in a fresh process. They check
 * the grid cells, the header and its navigation buttons, the Pro-only settings row and the sixth
 * week row. Cells are found by resource ids built from their names, and backgrounds are identified
 * through Robolectric shadows. The sixth-row and date-helper tests use fixed 2026 and 2100 dates,
 * so their results do not depend on today.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.CalendarFixtures.day;
import static com.evvilin.colorize.hd.CalendarFixtures.started;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.CalendarMonth.CalendarMonthWidgetProvider;
import com.evvilin.colorize.hd.ui.VerifyActivity;
import com.evvilin.core.Date.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
		// Unlike the other calendar tests here, every test in this class starts with the calendar
		// already seeded.
		CalendarFixtures.seedCalendar();
	}

	/** The grid cell (Sunday first) of a day of the month shown. */
	private static int cell(long time) {
		// The grid index is (day of month − 1) plus the weekday offset of the 1st (Sunday = 0).
		// The row is index/7+1 and the column is index%7+1. Example: the 10th of a month whose 1st
		// is a Wednesday gives 9 + 3 = 12, which is row 2, column 6, id item_26_day.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int index = c.get(Calendar.DAY_OF_MONTH) - 1;
		c.set(Calendar.DAY_OF_MONTH, 1);
		index += c.get(Calendar.DAY_OF_WEEK) - 1;
		return WidgetHost.app().getResources().getIdentifier("item_" + (index / 7 + 1) + (index % 7 + 1) + "_day", "id", WidgetHost.app().getPackageName());
	}

	private static int background(int id, long time) {
		// getCreatedFromResId tells which drawable resource the cell's background was inflated
		// from.
		return shadowOf(WidgetHost.view(id).findViewById(cell(time)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void gridMarksTodayAndEventDaysAndADayClickListsThatDay() throws Exception {
		int id = WidgetHost.place(CalendarMonthWidgetProvider.class);
		TextView today = WidgetHost.view(id).findViewById(cell(day(0)));
		// Today's cell must show today's date on a ColorDrawable in the today colour.
		assertEquals(String.valueOf(TimeUtils.getDate()), today.getText().toString());
		assertEquals(WidgetHost.app().getColor(R.color.widget_today_color), ((ColorDrawable) today.getBackground()).getColor());

		// Review may fall in next month, in which case the grid is moved forward first. The
		// comparison day must be in Review's month: day 9 if it is, otherwise day 11, since
		// Review's day 10 is then the 1st.
		if (TimeUtils.getMonth(day(10)) != TimeUtils.getMonth(day(0))) WidgetHost.click(id, R.id.next_month);
		long plain = TimeUtils.getMonth(day(9)) == TimeUtils.getMonth(day(10)) ? day(9) : day(11);
		assertEquals(R.drawable.calendar_event_highlight, background(id, day(10)));
		assertEquals(R.drawable.calendar_event_bg, background(id, plain));
		// Besides the highlight drawable, the event cell must carry a non-zero colour.
		assertNotEquals(0, ((ColorDrawable) WidgetHost.view(id).findViewById(cell(day(10))).getBackground()).getColor());
		// A day click fills the widget's list with that day's events, here only Review.
		WidgetHost.click(id, cell(day(10)));
		assertEquals("Review", ((TextView) WidgetHost.items(id).get(0).findViewById(R.id.agenda_event)).getText().toString());
		assertEquals(1, WidgetHost.items(id).size());
	}

	@Test
	public void prevNextAndTodayMoveTheMonth() {
		int id = WidgetHost.place(CalendarMonthWidgetProvider.class);
		// Next, then prev twice, lands one month back. The header icon returns to the current
		// month.
		WidgetHost.click(id, R.id.next_month);
		assertEquals(month(1), text(WidgetHost.view(id).findViewById(R.id.header_text)));
		WidgetHost.click(id, R.id.prev_month);
		WidgetHost.click(id, R.id.prev_month);
		assertEquals(month(-1), text(WidgetHost.view(id).findViewById(R.id.header_text)));
		WidgetHost.click(id, R.id.header_icon);
		assertEquals(month(0), text(WidgetHost.view(id).findViewById(R.id.header_text)));
	}

	private static String month(int from) {
		Calendar c = Calendar.getInstance();
		// The day is set to the 1st before months are added, so the result is always the first of
		// the target month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, from);
		return TimeUtils.getMonthString(c.getTime());
	}

	@Test
	public void proPartsAskForProAndLeadToVerify() {
		int id = WidgetHost.place(CalendarMonthWidgetProvider.class);
		// Without the unlock the settings row asks for Pro, and its text leads to VerifyActivity.
		// After unLockGooglePayVersion, a newly placed widget hides the row.
		assertEquals("Requires the Pro version", text(WidgetHost.view(id).findViewById(R.id.widget_layout_setting)));
		WidgetHost.click(id, R.id.setting_text);
		assertEquals(VerifyActivity.class.getName(), started().getComponent().getClassName());

		VerifyService.unLockGooglePayVersion(WidgetHost.app(), true);
		id = WidgetHost.place(CalendarMonthWidgetProvider.class);
		assertEquals(View.GONE, WidgetHost.view(id).findViewById(R.id.widget_layout_setting).getVisibility());
	}

	/** The sixth week row shows only when the month's days reach it, Sunday or Monday first. */
	@Test
	public void sixthRowShowsOnlyWhenTheMonthNeedsIt() {
		// 1 March 2026 is a Sunday. Sunday-first, the 31st has index 30, row 5. Monday-first, the
		// offset is 6 and the index 36 reaches row 6. 1 May 2026 is a Friday: Sunday-first gives 5
		// + 30 = 35, row 6, while Monday-first gives 4 + 30 = 34, row 5.
		assertEquals(View.GONE, sixthRow(Calendar.MARCH, false));
		assertEquals(View.VISIBLE, sixthRow(Calendar.MARCH, true));
		assertEquals(View.VISIBLE, sixthRow(Calendar.MAY, false));
		assertEquals(View.GONE, sixthRow(Calendar.MAY, true));
	}

	private static int sixthRow(int month2026, boolean mondayFirst) {
		// The shown month comes from a mid-month time stored under CALENDAR_MONTH before placing.
		// Mid-month keeps the date in that month in any zone.
		Preferences.setPref(WidgetHost.app(), "CALENDAR_MONTH", new GregorianCalendar(2026, month2026, 15).getTimeInMillis());
		Preferences.setPref(WidgetHost.app(), "PREF_START_WEEK_MONDAY", mondayFirst);
		return WidgetHost.view(WidgetHost.place(CalendarMonthWidgetProvider.class)).findViewById(R.id.day_item_layout_6).getVisibility();
	}

	/** The grid is placed by the weekday of the previous month's last day (30 April 2026, a Thursday) and the month's length. */
	@Test
	public void monthFiguresAreThoseOfTheDatesYear() {
		assertEquals(Calendar.THURSDAY, TimeUtils.getDayOfLastWeek(new GregorianCalendar(2026, Calendar.MAY, 15).getTime()));
		// 2100 is divisible by 100 but not by 400, so it is not a leap year and February has 28
		// days.
		assertEquals(28, TimeUtils.getDayOfMonth(new GregorianCalendar(2100, Calendar.FEBRUARY, 15).getTime()));
	}
}

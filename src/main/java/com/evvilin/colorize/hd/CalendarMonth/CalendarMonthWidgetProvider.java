/*
 * Runs a home-screen month calendar widget. onReceive turns button and cell broadcasts into
 * preference writes, activity launches or widget rebuilds. onUpdateWidget builds the layout, fills
 * the 6×7 day grid through setRemoteView and wires every control back to this provider as a
 * broadcast. The shown month is kept in the preference "CALENDAR_MONTH", the highlighted cell in
 * "PREV_CONTROL_ID" and the last tapped day in "EVENT_TIME", so all instances of this widget share
 * one state.
 */
package com.evvilin.colorize.hd.CalendarMonth;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.VerifyActivity;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Settings;
import com.evvilin.core.util.ActivityUtils;
import com.evvilin.core.util.Utils;

import java.util.Date;

public class CalendarMonthWidgetProvider extends BaseAppWidgetProvider {

	/**
	 * Matched with equals in onReceive; the pending intents built below carry these as their
	 * actions.
	 */
	public static final String DAY_CHANGED = "com.evvilin.colorize.hd.MonthAgenda.itemlist.DAY_CHANGED";
	public static final String NEXT_ACTION = "com.evvilin.colorize.hd.MonthAgenda.itemlist.NEXT";
	public static final String PREV_ACTION = "com.evvilin.colorize.hd.MonthAgenda.itemlist.PREV";
	public static final String TODAY_ACTION = "com.evvilin.colorize.hd.MonthAgenda.itemlist.TODAY";
	private static final String NEW_ACTION = "com.evvilin.colorize.hd.MonthAgenda.itemlist.NEW";
	protected static String PRO_ACTION = "com.evvilin.colorize.hd.MonthAgenda.itemlist.PRO";

	public CalendarMonthWidgetProvider() {
		super(WidgetType.CALENDAR_MONTH);
		// Tells the base provider which activity configures this widget type.
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Any action not matched by this chain, including the inherited update actions, falls
		// through to the base provider.
		if (action.equals(PRO_ACTION)) {
			Intent intentPro = new Intent(context, VerifyActivity.class);
			intentPro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPro);
		} else if (action.equals(ADD_ACTION) || action.equals(NEW_ACTION)) {
			// The new event starts at the day last tapped in the grid, which DAY_CHANGED stores,
			// or at the current time if no day has been tapped yet.
			long time = Preferences.getLong(context, "EVENT_TIME", TimeUtils.getCurrentTimeMillis());
			ActivityUtils.startNewEventActivity(context, time);
		} else if (action.equals(NEXT_ACTION)) {
			// Move calendar one month forward
			Preferences.setPref(context, "CALENDAR_MONTH", TimeUtils.rollMonth(Preferences.getLong(context, "CALENDAR_MONTH",
					TimeUtils.getCurrentTimeMillis()), true));
			// The grid is rebuilt for another month, so the remembered highlighted cell no longer
			// refers to the same day and is forgotten.
			Preferences.setPref(context, "PREV_CONTROL_ID", 0);
			Utils.resetWidget(context, WidgetType.CALENDAR_MONTH);
		} else if (action.equals(PREV_ACTION)) {
			// Move calendar one month back
			Preferences.setPref(context, "CALENDAR_MONTH", TimeUtils.rollMonth(Preferences.getLong(context, "CALENDAR_MONTH",
					TimeUtils.getCurrentTimeMillis()), false));
			Preferences.setPref(context, "PREV_CONTROL_ID", 0);
			Utils.resetWidget(context, WidgetType.CALENDAR_MONTH);
		} else if (action.equals(TODAY_ACTION)) {
			// Set calendar to now
			Preferences.setPref(context, "CALENDAR_MONTH", TimeUtils.addHour(TimeUtils.getCurrentTimeMillis(), 0));
			// Same reset as for NEXT and PREV, because jumping back to the current month also
			// rebuilds the grid.
			Preferences.setPref(context, "PREV_CONTROL_ID", 0);
			Utils.resetWidget(context, WidgetType.CALENDAR_MONTH);
		} else if (action.equals(CLICK_ACTION)) {
			// Here EDID holds "eventId-begin-end": for example "42-1000-2000" opens events/42 with
			// beginTime 1000 and endTime 2000. Each of the three parts must parse as a long.
			String eventdetail = intent.getStringExtra("EDID");
			final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");
			final Uri uri = ContentUris.withAppendedId(CONTENT_URI, Long.valueOf(eventdetail.split("-")[0]));
			// The preference "PREF_SHOW_EDIT_VIEW" chooses whether the event opens in the editor
			// or in the viewer.
			final Intent launch = new Intent(Preferences.getBoolean(context, "PREF_SHOW_EDIT_VIEW") ? android.content.Intent.ACTION_EDIT
					: android.content.Intent.ACTION_VIEW, uri);
			launch.putExtra("beginTime", Long.valueOf(eventdetail.split("-")[1]));
			launch.putExtra("endTime", Long.valueOf(eventdetail.split("-")[2]));
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (action.equals(DAY_CHANGED)) {
			// For this action EDID is one day's start time as a decimal string, set by customBind.
			// CID is the tapped cell's view id, or 0 for days of a neighbouring month. The cell is
			// recolored first, then the day is saved for the new-event button, then the collection
			// data is reloaded.
			onDayChange(context, intent.getIntExtra("CID", 0));
			Preferences.setPref(context, "EVENT_TIME", Long.valueOf(intent.getStringExtra("EDID")).longValue());
			notifyAppWidgetViewDataChanged(context);
		} else if (action.equals(REFRESH_ACTION)) {
			notifyAppWidgetViewDataChanged(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		// Pro status decides, below, whether the upgrade banner is shown and how the theme is
		// applied.
		final boolean hasProFeature = VerifyService.IsPro(context);
		final int layoutId = Preferences.getDarkIconVal(context, mWidgetType) ? R.layout.widget_month_agenda_layout_dark
				: R.layout.widget_month_agenda_layout_light;

		// getRemoteView builds the base views for the chosen light or dark layout and ties them to
		// CalendarMonthWidgetService, with empty_view as the view to show when there is no data.
		RemoteViews rv = getRemoteView(context, CalendarMonthWidgetService.class, CalendarMonthWidgetProvider.class, mWidgetType,
				appWidgetId, layoutId, R.id.empty_view, true, hasProFeature, false);

		// show month navigation controls
		rv.setViewVisibility(R.id.prev_month, View.VISIBLE);
		rv.setViewVisibility(R.id.next_month, View.VISIBLE);
		rv.setViewVisibility(R.id.menu_button, View.VISIBLE);

		// Non-pro users see a banner whose tap broadcasts PRO_ACTION, which opens VerifyActivity.
		if (!VerifyService.IsPro(context)) {
			rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
			rv.setTextViewText(R.id.setting_text, context.getText(R.string.require_pro_version));
			Intent intentPro = new Intent(context, CalendarMonthWidgetProvider.class);
			intentPro.setAction(PRO_ACTION);
			intentPro.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntentPro = PendingIntent.getBroadcast(context, WidgetType.CALENDAR_MONTH.ordinal(), intentPro,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.setting_text, pendingIntentPro);
		}

		// Fills the header, weekday row and day grid into the same RemoteViews before the buttons
		// are wired. Nothing reaches the widget until updateAppWidget at the end.
		setRemoteView(context, rv);

		Intent refreshIntent = new Intent(context, CalendarMonthWidgetProvider.class);
		refreshIntent.setAction(ADD_ACTION);
		// The new-event button sends ADD_ACTION, which onReceive handles the same way as
		// NEW_ACTION.
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.new_event_button, refreshPendingIntent);

		Intent nextIntent = new Intent(context, CalendarMonthWidgetProvider.class);
		nextIntent.setAction(NEXT_ACTION);
		nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id extra rides along, but onReceive never reads it. Each navigation action
		// acts on the shared preferences, not on one widget.
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.next_month, nextPendingIntent);

		Intent prevIntent = new Intent(context, CalendarMonthWidgetProvider.class);
		prevIntent.setAction(PREV_ACTION);
		prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 3, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.prev_month, prevPendingIntent);

		Intent todayIntent = new Intent(context, CalendarMonthWidgetProvider.class);
		todayIntent.setAction(TODAY_ACTION);
		todayIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent todayPendingIntent = PendingIntent.getBroadcast(context, 4, todayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Tapping the header icon jumps back to the current month.
		rv.setOnClickPendingIntent(R.id.header_icon, todayPendingIntent);

		// set visibility for each buttons
		rv.setViewVisibility(R.id.new_event_button, View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_button, View.GONE);

		// applyTheme returns the background color it chose, and that color is reused so the list
		// and empty views match the themed background.
		int renewalBgColor = applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, hasProFeature);

		rv.setInt(R.id.day_items, "setBackgroundColor", renewalBgColor);
		rv.setInt(R.id.empty_view, "setBackgroundColor", renewalBgColor);
		rv.setInt(R.id.empty_view, "setTextColor", Preferences.getCustomContentFontColor(context, mWidgetType));

		// This is a full update that replaces the widget's views. Partial updates from onDayChange
		// later layer on top of it.
		appWidgetManager.updateAppWidget(appWidgetId, rv);

	}

	/**
	 * Binds one grid cell. Its background marks today, a day with events or a plain day, and its
	 * tap broadcasts DAY_CHANGED with that day's time. dayIndex is the cell's 0–41 position, row
	 * by row, and lets the method spot days that belong to a neighbouring month.
	 */
	private void customBind(Context context, RemoteViews rv, int controlID, int dayIndex, String day, long time, String event,
			int color, long toDay, int dayTextColor, int todayColor) {

		// background: today, day with events, or plain day
		if (toDay == time) {
			// Today is detected by exact equality of the millisecond values, so the cursor's day
			// times and TimeUtils.getToDay must use the same day-start instant.
			rv.setInt(controlID, "setBackgroundColor", todayColor);
		} else if (event != null && !event.equals("")) {
			rv.setInt(controlID, "setBackgroundResource", R.drawable.calendar_event_highlight);
		} else {
			rv.setInt(controlID, "setBackgroundResource", R.drawable.calendar_event_bg);
		}

		rv.setTextViewText(controlID, day);
		rv.setInt(controlID, "setTextColor", color);

		// clicking a day broadcasts DAY_CHANGED with its time
		Intent fillInIntent = new Intent(context, CalendarMonthWidgetProvider.class);
		fillInIntent.setAction(DAY_CHANGED);
		fillInIntent.putExtra("EDID", String.valueOf(time));
		// last or first week is other month
		if (day != null && ((dayIndex < 6 && Integer.valueOf(day) > 7) || (dayIndex > 14 && Integer.valueOf(day) < 7))) {
			// Example: cell 2 labelled "30", or cell 36 labelled "3", gets CID 0 instead of its
			// view id. A non-null day must be a decimal integer string, or Integer.valueOf throws.
			fillInIntent.putExtra("CID", 0);
		} else {
			fillInIntent.putExtra("CID", controlID);
		}
		// Every cell's intent has the same action and component, and extras don't count in
		// PendingIntent identity. Using controlID as the request code gives each cell its own
		// PendingIntent; otherwise FLAG_UPDATE_CURRENT would leave all cells carrying the last
		// cell's time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, controlID, fillInIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(controlID, pendingIntent);

	}

	/**
	 * Moves the highlight to the tapped cell. It builds a RemoteViews holding only two color
	 * changes and merges them into every widget of this type.
	 */
	private void onDayChange(Context context, int controlID) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), Preferences.getDarkIconVal(context, mWidgetType) ? R.layout.widget_month_agenda_layout_dark
				: R.layout.widget_month_agenda_layout_light);

		// The tapped cell takes the today highlight color as its text color.
		remoteViews.setInt(controlID, "setTextColor", context.getResources().getColor(R.color.highlight_today));

		// default day text color
		int dayTextColor = Preferences.getCustomFontColor(context, "PREF_MAGEN_WEEKDAY_FONT_COLOR", context
				.getResources().getColor(R.color.widget_day_item));
		// reset prev control
		int prevControlID = Preferences.getInt(context, "PREV_CONTROL_ID", 0);
		// The previous cell goes back to the plain weekday color, unless the same cell was tapped
		// again; otherwise the new highlight would be undone.
		if (prevControlID != controlID)
			remoteViews.setInt(prevControlID, "setTextColor", dayTextColor);

		// save current control id
		Preferences.setPref(context, "PREV_CONTROL_ID", controlID);

		// partially update all widgets of this type
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// A partial update merges these actions into the existing views, so the rest of the grid
		// keeps the state bound in onUpdateWidget.
		mgr.partiallyUpdateAppWidget(Settings.getAllWidgetProviderIds(context, mWidgetType), remoteViews);
	}

	/**
	 * Writes the month name, the year and the year color from the "CALENDAR_MONTH" preference,
	 * which the navigation actions update.
	 */
	private void onDayChange(Context context, RemoteViews rv) {
		Long currentTimeLong = Preferences.getLong(context, "CALENDAR_MONTH", TimeUtils.getCurrentTimeMillis());
		rv.setTextViewText(R.id.header_text, TimeUtils.getMonthString(new Date(currentTimeLong)));
		rv.setTextViewText(R.id.year_text, String.valueOf(TimeUtils.getYear(currentTimeLong)));
		rv.setInt(R.id.year_text, "setTextColor", Preferences.getCustomHeaderFontColor(context, mWidgetType));

	}

	/**
	 * Fills the month header, the weekday title row, the optional week numbers and all 42 day
	 * cells from the calendar provider for the month in the preferences.
	 */
	private void setRemoteView(Context context, RemoteViews rv) {

		// set calendarview
		Long currentTimeLong = Preferences.getLong(context, WidgetType.CALENDAR_MONTH.toString(), TimeUtils.getCurrentTimeMillis());

		// Read under the key WidgetType.CALENDAR_MONTH.toString(). This timestamp picks the grid
		// layout and the month that is queried.
		Date currentMonth = new Date(currentTimeLong);

		rv.setTextViewText(R.id.header_text, TimeUtils.getMonthString(currentMonth));
		rv.setTextViewText(R.id.year_text, String.valueOf(TimeUtils.getYear(currentTimeLong)));
		rv.setInt(R.id.year_text, "setTextColor", Preferences.getCustomHeaderFontColor(context, mWidgetType));

		// Sets the header text again, from the "CALENDAR_MONTH" key. RemoteViews actions apply in
		// order, so these header values are the ones that remain.
		onDayChange(context, rv);

		int weekdayHeaderColor = Preferences.getCustomFontColor(context, "PREF_MAGEN_WEEKDAY_HEADER_FONT_COLOR", context
				.getResources().getColor(R.color.weekday_color));

		int weekendHeaderColor = Preferences.getCustomFontColor(context, "PREF_MAGEN_WEEKEND_HEADER_FONT_COLOR", context
				.getResources().getColor(R.color.weekend_color));

		int dayTextColor = Preferences.getCustomFontColor(context, "PREF_MAGEN_WEEKDAY_FONT_COLOR", context.getResources()
				.getColor(R.color.widget_day_item));

		int todayColor = Preferences.getCustomFontColor(context, "PREF_MAGEN_TODAY_COLOR", context.getResources().getColor(
				R.color.widget_today_color));

		rv.setInt(R.id.widget_layout_week_title, "setBackgroundColor", Preferences.getCustomFontColor(context,
				"PREF_MAGEN_WEEK_TITLE_BG_COLOR",
				context.getResources().getColor(R.color.widget_week_title_bg)));
		// set weekday first or sunday first
		if (Preferences.getStartWeekMonday(context)) {
			// getShortDayName takes 1 = Sunday, so this order runs Monday through Sunday.
			rv.setTextViewText(R.id.day_item_1, TimeUtils.getShortDayName(2).toUpperCase());
			rv.setTextViewText(R.id.day_item_2, TimeUtils.getShortDayName(3).toUpperCase());
			rv.setTextViewText(R.id.day_item_3, TimeUtils.getShortDayName(4).toUpperCase());
			rv.setTextViewText(R.id.day_item_4, TimeUtils.getShortDayName(5).toUpperCase());
			rv.setTextViewText(R.id.day_item_5, TimeUtils.getShortDayName(6).toUpperCase());
			rv.setTextViewText(R.id.day_item_6, TimeUtils.getShortDayName(7).toUpperCase());
			rv.setTextViewText(R.id.day_item_7, TimeUtils.getShortDayName(1).toUpperCase());

			rv.setInt(R.id.day_item_1, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_2, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_3, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_4, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_5, "setTextColor", weekdayHeaderColor);
			// With Monday first, the last two columns (Saturday and Sunday) get the weekend color.
			rv.setInt(R.id.day_item_6, "setTextColor", weekendHeaderColor);
			rv.setInt(R.id.day_item_7, "setTextColor", weekendHeaderColor);
		} else {
			rv.setTextViewText(R.id.day_item_1, TimeUtils.getShortDayName(1).toUpperCase());
			rv.setTextViewText(R.id.day_item_2, TimeUtils.getShortDayName(2).toUpperCase());
			rv.setTextViewText(R.id.day_item_3, TimeUtils.getShortDayName(3).toUpperCase());
			rv.setTextViewText(R.id.day_item_4, TimeUtils.getShortDayName(4).toUpperCase());
			rv.setTextViewText(R.id.day_item_5, TimeUtils.getShortDayName(5).toUpperCase());
			rv.setTextViewText(R.id.day_item_6, TimeUtils.getShortDayName(6).toUpperCase());
			rv.setTextViewText(R.id.day_item_7, TimeUtils.getShortDayName(7).toUpperCase());

			// With Sunday first, the first and last columns (Sunday and Saturday) get the weekend
			// color.
			rv.setInt(R.id.day_item_1, "setTextColor", weekendHeaderColor);
			rv.setInt(R.id.day_item_2, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_3, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_4, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_5, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_6, "setTextColor", weekdayHeaderColor);
			rv.setInt(R.id.day_item_7, "setTextColor", weekendHeaderColor);

		}

		// Six rows of seven cells, listed row by row, so the cell at row r and column k sits at
		// index 7*(r-1)+(k-1), matching the running index used below.
		int[] dayIds = { R.id.item_11_day, R.id.item_12_day, R.id.item_13_day, R.id.item_14_day, R.id.item_15_day, R.id.item_16_day,
				R.id.item_17_day, R.id.item_21_day, R.id.item_22_day, R.id.item_23_day, R.id.item_24_day, R.id.item_25_day,
				R.id.item_26_day, R.id.item_27_day, R.id.item_31_day, R.id.item_32_day, R.id.item_33_day, R.id.item_34_day,
				R.id.item_35_day, R.id.item_36_day, R.id.item_37_day, R.id.item_41_day, R.id.item_42_day, R.id.item_43_day,
				R.id.item_44_day, R.id.item_45_day, R.id.item_46_day, R.id.item_47_day, R.id.item_51_day, R.id.item_52_day,
				R.id.item_53_day, R.id.item_54_day, R.id.item_55_day, R.id.item_56_day, R.id.item_57_day, R.id.item_61_day,
				R.id.item_62_day, R.id.item_63_day, R.id.item_64_day, R.id.item_65_day, R.id.item_66_day, R.id.item_67_day };
		// One week-number label per grid row.
		int[] weekIds = { R.id.item_1_week, R.id.item_2_week, R.id.item_3_week, R.id.item_4_week, R.id.item_5_week, R.id.item_6_week };

		// day position: one more than the previous month's days in the first row; with weeks starting on Monday that is
		// the weekday (1 = Sunday) of the previous month's last day
		int weekDay = TimeUtils.getDayOfLastWeek(currentMonth);
		if (!Preferences.getStartWeekMonday(context)) {
			// A shift of one column when Sunday starts the week, wrapping 7 to 1. For example, 3
			// becomes 4 and 7 becomes 1.
			if (weekDay < 7) {
				weekDay = weekDay + 1;
			} else {
				weekDay = weekDay - 6;
			}
		}

		// Example: weekDay 4 plus 31 gives 35, which is below 37, so the sixth row and its border
		// are hidden.
		int lastIndex = weekDay + TimeUtils.getDayOfMonth(currentMonth);
		if (lastIndex < 37) {
			rv.setViewVisibility(R.id.day_item_layout_6, View.GONE);
			rv.setViewVisibility(R.id.day_item_layout_5_border, View.GONE);
		} else {
			rv.setViewVisibility(R.id.day_item_layout_6, View.VISIBLE);
			rv.setViewVisibility(R.id.day_item_layout_5_border, View.VISIBLE);
		}

		// get today
		long toDay = TimeUtils.getToDay();

		// The second argument, 2, is passed to DataContract.Calendar.buildMonthUri together with
		// the month's timestamp.
		Cursor c = context.getContentResolver().query(DataContract.Calendar.buildMonthUri(currentTimeLong, 2),
				DataContract.CalendarQuery.PROJECTION, null, null, null);
		int index = 0;
		// Each cursor row describes one week, and the loop stops after six weeks (index 42) or
		// when rows run out.
		if (c != null && c.moveToFirst()) {
			do {
				// moveToNext runs before any column is read, so the first row is passed over and
				// the weeks are read from the second row on.
				if (!c.moveToNext())
					break;

				// Each day takes five columns, starting at 5 + 5*d: its label at +0, event text at
				// +1, start time at +3 and text color at +4.
				long day1Time = c.getLong(8);
				long day2Time = c.getLong(13);
				long day3Time = c.getLong(18);
				long day4Time = c.getLong(23);
				long day5Time = c.getLong(28);
				long day6Time = c.getLong(33);
				long day7Time = c.getLong(38);

				if (Preferences.getShowWeekNumber(context)) {
					if (index == 0) {
						// The first week's number comes from the first non-zero time among days 7,
						// 5, 4, 3 and 2, with day 1 as the fallback.
						long time = day7Time != 0 ? day7Time : day5Time != 0 ? day5Time : day4Time != 0 ? day4Time : day3Time != 0 ? day3Time
								: day2Time != 0 ? day2Time : day1Time;
						int week_number = TimeUtils.getWeekOfYear(time);
						// The rows below are numbered by counting up from the first, so a first
						// week of 10 gives the labels 10 through 15.
						rv.setTextViewText(weekIds[0], String.valueOf(week_number));
						rv.setTextViewText(weekIds[1], String.valueOf(week_number + 1));
						rv.setTextViewText(weekIds[2], String.valueOf(week_number + 2));
						rv.setTextViewText(weekIds[3], String.valueOf(week_number + 3));
						rv.setTextViewText(weekIds[4], String.valueOf(week_number + 4));
						rv.setTextViewText(weekIds[5], String.valueOf(week_number + 5));
					}
				} else {
					// With week numbers off, the week column and all six labels are hidden; this
					// is repeated for every row the loop reads.
					rv.setViewVisibility(R.id.week_item, View.GONE);
					rv.setViewVisibility(weekIds[0], View.GONE);
					rv.setViewVisibility(weekIds[1], View.GONE);
					rv.setViewVisibility(weekIds[2], View.GONE);
					rv.setViewVisibility(weekIds[3], View.GONE);
					rv.setViewVisibility(weekIds[4], View.GONE);
					rv.setViewVisibility(weekIds[5], View.GONE);
				}

				// The seven cells of the current row are dayIds[index] through dayIds[index + 6],
				// and their dayIndex values are index through index + 6.
				customBind(context, rv, dayIds[index], index, c.getString(5), day1Time, c
						.getString(6), c.getInt(9), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 1], index + 1, c.getString(10),
						day2Time, c.getString(11), c
								.getInt(14), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 2], index + 2, c.getString(15),
						day3Time, c.getString(16), c
								.getInt(19), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 3], index + 3, c.getString(20),
						day4Time, c.getString(21), c
								.getInt(24), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 4], index + 4, c.getString(25),
						day5Time, c.getString(26), c
								.getInt(29), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 5], index + 5, c.getString(30),
						day6Time, c.getString(31), c
								.getInt(34), toDay, dayTextColor, todayColor);
				customBind(context, rv, dayIds[index + 6], index + 6, c.getString(35),
						day7Time, c.getString(36), c
								.getInt(39), toDay, dayTextColor, todayColor);
				// Advances to the first cell of the next row.
				index += 7;
			} while ((index < 42));
		}
		// Closed whether or not any row was read.
		if (c != null)
			c.close();
	}
}

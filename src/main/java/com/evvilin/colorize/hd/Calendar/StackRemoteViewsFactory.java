/*
 * Feeds rows from a content-provider cursor to a scrolling collection widget. onDataSetChanged
 * closes any previous cursor and runs a new query, which is either an agenda query or a
 * month-calendar query depending on a preference. getCount and getViewAt then read that shared
 * cursor. Each row is either an agenda row, built by RemoteViewsFactory.getAgendaView, or a week
 * row of seven day cells. Each week cell gets its label, its text color, up to two event lines
 * with colour swatches through customBind, a highlight, and a click fill-in intent carrying that
 * day's time. The cursor must be loaded by onDataSetChanged before getViewAt runs.
 */
package com.evvilin.colorize.hd.Calendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Context used for package name, resources, preferences and the content resolver.
     */
    private Context mContext;
    /**
     * Fixed widget type passed to every Preferences lookup, so the settings read here are the
     * calendar widget's own.
     */
    private final WidgetType mWidgetType = WidgetType.CALENDAR;
    /**
     * Result of the latest query, replaced on each onDataSetChanged and closed in onDestroy; null
     * until the first query runs.
     */
    private Cursor mCursor;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    /**
     * Releases the cursor when the factory is torn down; the null check covers a factory that
     * never ran a query.
     */
    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows while no query has run, so no getViewAt call is made before data
        // exists.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Builds one row, using column 1 as the row kind: 0 means an agenda row, and any other value
     * means a week row. Returns null if the cursor cannot move to the position.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;
        if (mCursor.moveToPosition(position)) {
            int isAgenda = mCursor.getInt(1);
            boolean showColorBox = Preferences.getShowColorBox(mContext);
            int layoutId;
            // The agenda layout is used regardless of theme; week rows pick one of four layouts
            // from two flags, dark icons and colour box (for example, dark plus colour box gives
            // widget_calendar_box_dark_item).
            if (isAgenda == 0) {
                layoutId = R.layout.widget_agenda_item;
            } else {
                if (Preferences.getDarkIconVal(mContext, mWidgetType)) {
                    if (showColorBox) {
                        layoutId = R.layout.widget_calendar_box_dark_item;
                    } else {
                        layoutId = R.layout.widget_calendar_dark_item;
                    }
                } else {
                    if (showColorBox) {
                        layoutId = R.layout.widget_calendar_box_light_item;
                    } else {
                        layoutId = R.layout.widget_calendar_light_item;
                    }
                }
            }

            rv = new RemoteViews(mContext.getPackageName(), layoutId);
            if (isAgenda == 0) {
                // Agenda rows are filled entirely by the shared helper and then highlighted as a
                // whole item, with no per-day data.
                RemoteViewsFactory.getAgendaView(mContext, rv, mCursor, mWidgetType);
                Preferences.applyHighlight(mContext, rv, R.id.item_layout, mWidgetType);
            } else {
                // Week rows repeat a block of five columns per day starting at column 5: label,
                // event text, event colours, day time, label text color. Day 1 uses columns 5 to
                // 9, day 2 uses 10 to 14, and day 7 uses 35 to 39.
                int fontColor = Preferences.getCustomContentFontColor(mContext, mWidgetType);
                int fontSize = Preferences.getFontSizeVal(mContext, mWidgetType);

                // The day times are read once up front because both the highlight calls and the
                // click intents below need them.
                long day1Time =
                        mCursor.getLong(8);

                long day2Time =
                        mCursor.getLong(13);

                long day3Time =
                        mCursor.getLong(18);

                long day4Time =
                        mCursor.getLong(23);

                long day5Time =
                        mCursor.getLong(28);

                long day6Time =
                        mCursor.getLong(33);

                long day7Time =
                        mCursor.getLong(38);

                // Columns 4 and 3 hold View visibility constants for the day strip and the month
                // header, so a row can show only a header, only days, or both.
                rv.setViewVisibility(R.id.calendar_day_item,
                        mCursor.getInt(4));

                rv.setViewVisibility(R.id.calendar_month_header,
                        mCursor.getInt(3));
                rv.setTextViewText(R.id.calendar_month_header,
                        mCursor.getString(2));
                // The month header color comes from a per-widget preference key pattern, falling
                // back to the widget_day_header resource color.
                rv.setInt(R.id.calendar_month_header, "setTextColor",
                        Preferences.getCustomFontColor(mContext,
                                "PREF_DAY_FONT_COLOR_%d", mWidgetType,
                                mContext.getResources().getColor(R.color.widget_day_header)));
                rv.setInt(R.id.calendar_month_header, "setBackgroundColor",
                        Preferences.getCustomContentHeaderBGColor(mContext, mWidgetType));

                rv.setTextViewText(R.id.item_1_day,
                        mCursor.getString(5));
                rv.setTextViewText(R.id.item_2_day,
                        mCursor.getString(10));
                rv.setTextViewText(R.id.item_3_day,
                        mCursor.getString(15));
                rv.setTextViewText(R.id.item_4_day,
                        mCursor.getString(20));
                rv.setTextViewText(R.id.item_5_day,
                        mCursor.getString(25));
                rv.setTextViewText(R.id.item_6_day,
                        mCursor.getString(30));
                rv.setTextViewText(R.id.item_7_day,
                        mCursor.getString(35));

                // Each day label's text color comes straight from the cursor as an ARGB int, not
                // from preferences.
                rv.setInt(R.id.item_1_day, "setTextColor",
                        mCursor.getInt(9));
                rv.setInt(R.id.item_2_day, "setTextColor",
                        mCursor.getInt(14));
                rv.setInt(R.id.item_3_day, "setTextColor",
                        mCursor.getInt(19));
                rv.setInt(R.id.item_4_day, "setTextColor",
                        mCursor.getInt(24));
                rv.setInt(R.id.item_5_day, "setTextColor",
                        mCursor.getInt(29));
                rv.setInt(R.id.item_6_day, "setTextColor",
                        mCursor.getInt(34));
                rv.setInt(R.id.item_7_day, "setTextColor",
                        mCursor.getInt(39));

                // Each day cell gets its '#'-separated event titles and colours plus the ids of
                // its two event lines, its overflow counter and its two swatches.
                rv = customBind(rv,
                        mCursor.getString(6),
                        mCursor.getString(7),
                        R.id.item_1_event1, R.id.item_1_event2, R.id.item_1_event3,
                        R.id.item_1_color1, R.id.item_1_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(11),
                        mCursor.getString(12),
                        R.id.item_2_event1, R.id.item_2_event2, R.id.item_2_event3,
                        R.id.item_2_color1, R.id.item_2_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(16),
                        mCursor.getString(17),
                        R.id.item_3_event1, R.id.item_3_event2, R.id.item_3_event3,
                        R.id.item_3_color1, R.id.item_3_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(21),
                        mCursor.getString(22),
                        R.id.item_4_event1, R.id.item_4_event2, R.id.item_4_event3,
                        R.id.item_4_color1, R.id.item_4_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(26),
                        mCursor.getString(27),
                        R.id.item_5_event1, R.id.item_5_event2, R.id.item_5_event3,
                        R.id.item_5_color1, R.id.item_5_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(31),
                        mCursor.getString(32),
                        R.id.item_6_event1, R.id.item_6_event2, R.id.item_6_event3,
                        R.id.item_6_color1, R.id.item_6_color2,
                        fontSize, fontColor, showColorBox);

                rv = customBind(rv,
                        mCursor.getString(36),
                        mCursor.getString(37),
                        R.id.item_7_event1, R.id.item_7_event2, R.id.item_7_event3,
                        R.id.item_7_color1, R.id.item_7_color2,
                        fontSize, fontColor, showColorBox);

                // Today's value is fetched once and shared by all seven highlight calls, so every
                // cell in the row is compared against the same day.
                long today = TimeUtils.getToDay();

                Preferences.applyHighlight(mContext, rv, R.id.item_1_layout, mWidgetType, today, day1Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_2_layout, mWidgetType, today, day2Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_3_layout, mWidgetType, today, day3Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_4_layout, mWidgetType, today, day4Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_5_layout, mWidgetType, today, day5Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_6_layout, mWidgetType, today, day6Time);
                Preferences.applyHighlight(mContext, rv, R.id.item_7_layout, mWidgetType, today, day7Time);

                // A fill-in intent is merged by the widget host into the collection's pending
                // intent template. Here it adds the day's time as a string under EDID and the type
                // CALENDAR under EDT, so tapping a cell identifies the day that was tapped.
                Intent day1Intent = new Intent();
                Bundle day1Extras = new Bundle();
                day1Extras.putString("EDID", String.valueOf(day1Time));
                day1Extras.putString("EDT", "CALENDAR");
                day1Intent.putExtras(day1Extras);
                rv.setOnClickFillInIntent(R.id.item_1_layout, day1Intent);

                Intent day2Intent = new Intent();
                Bundle day2Extras = new Bundle();
                day2Extras.putString("EDID", String.valueOf(day2Time));
                day2Extras.putString("EDT", "CALENDAR");
                day2Intent.putExtras(day2Extras);
                rv.setOnClickFillInIntent(R.id.item_2_layout, day2Intent);

                Intent day3Intent = new Intent();
                Bundle day3Extras = new Bundle();
                day3Extras.putString("EDID", String.valueOf(day3Time));
                day3Extras.putString("EDT", "CALENDAR");
                day3Intent.putExtras(day3Extras);
                rv.setOnClickFillInIntent(R.id.item_3_layout, day3Intent);

                Intent day4Intent = new Intent();
                Bundle day4Extras = new Bundle();
                day4Extras.putString("EDID", String.valueOf(day4Time));
                day4Extras.putString("EDT", "CALENDAR");
                day4Intent.putExtras(day4Extras);
                rv.setOnClickFillInIntent(R.id.item_4_layout, day4Intent);

                Intent day5Intent = new Intent();
                Bundle day5Extras = new Bundle();
                day5Extras.putString("EDID", String.valueOf(day5Time));
                day5Extras.putString("EDT", "CALENDAR");
                day5Intent.putExtras(day5Extras);
                rv.setOnClickFillInIntent(R.id.item_5_layout, day5Intent);

                Intent day6Intent = new Intent();
                Bundle day6Extras = new Bundle();
                day6Extras.putString("EDID", String.valueOf(day6Time));
                day6Extras.putString("EDT", "CALENDAR");
                day6Intent.putExtras(day6Extras);
                rv.setOnClickFillInIntent(R.id.item_6_layout, day6Intent);

                Intent day7Intent = new Intent();
                Bundle day7Extras = new Bundle();
                day7Extras.putString("EDID", String.valueOf(day7Time));
                day7Extras.putString("EDT", "CALENDAR");
                day7Intent.putExtras(day7Extras);
                rv.setOnClickFillInIntent(R.id.item_7_layout, day7Intent);
            }

        }

        return rv;
    }

    /**
     * Fills one day cell with at most two event lines, plus a "+N" counter for any further events.
     * Events and colours are parallel '#'-separated lists, where the colour at index i belongs to
     * event i and is parsed as a decimal int.
     */
    private RemoteViews customBind(RemoteViews rv,
                                   String events, String eventColors,
                                   int event1Id, int event2Id, int eventCountId,
                                   int color1Id, int color2Id,
                                   int fontSize, int fontColor, boolean showColorBox) {
        // Event text is drawn 8 units larger than the font-size preference and the counter 6 units
        // larger; for example, a preference of 4 gives 12 and 10, in TextView's default
        // scaled-pixel unit.
        rv.setFloat(event1Id, "setTextSize", fontSize + 8);
        rv.setFloat(event2Id, "setTextSize", fontSize + 8);
        rv.setFloat(eventCountId, "setTextSize", fontSize + 6);

        // A null event list means the day has no events: text and swatch colours are blanked, but
        // visibility is left as it was.
        if (events == null) {
            rv.setInt(color1Id, "setBackgroundColor", 0);
            rv.setInt(color2Id, "setBackgroundColor", 0);
            rv.setTextViewText(event1Id, "");
            rv.setTextViewText(event2Id, "");
            rv.setTextViewText(eventCountId, "");
        } else {
            // String.split drops trailing empty pieces, so an input made only of '#' yields zero
            // elements and takes the GONE branches. A colour token that is not a decimal int makes
            // Integer.valueOf throw NumberFormatException.
            String[] eventArray = events.split("#");
            String[] eventColorArray = eventColors.split("#");
            if (eventArray.length > 0) {
                rv.setTextViewText(event1Id, eventArray[0]);
                int color;
                // The swatch always shows the event's colour when one exists. The text uses the
                // font-color preference when the colour box is shown, and otherwise takes the
                // event colour itself.
                if (eventColorArray.length > 0) {
                    rv.setInt(color1Id, "setBackgroundColor", Integer.valueOf(eventColorArray[0]));
                    if (showColorBox) {
                        color = fontColor;
                    } else {
                        color = Integer.valueOf(eventColorArray[0]);
                    }
                } else {
                    // An event with no matching colour entry gets a zero (transparent) swatch and
                    // the preferred font color.
                    rv.setInt(color1Id, "setBackgroundColor", 0);
                    color = fontColor;
                }
                rv.setInt(event1Id, "setTextColor", color);
            } else {
                rv.setViewVisibility(event1Id, View.GONE);
                rv.setViewVisibility(color1Id, View.GONE);
            }
            // The second line and its swatch are made visible explicitly, because a bind with
            // fewer events hides them.
            if (eventArray.length > 1) {
                rv.setTextViewText(event2Id, eventArray[1]);
                int color;
                if (eventColorArray.length > 1) {
                    rv.setInt(color2Id, "setBackgroundColor", Integer.valueOf(eventColorArray[1]));
                    if (showColorBox) {
                        color = fontColor;
                    } else {
                        color = Integer.valueOf(eventColorArray[1]);
                    }
                } else {
                    rv.setInt(color2Id, "setBackgroundColor", 0);
                    color = fontColor;
                }
                rv.setViewVisibility(event2Id, View.VISIBLE);
                rv.setInt(event2Id, "setTextColor", color);
                rv.setViewVisibility(color2Id, View.VISIBLE);
                // The counter shows events beyond the two drawn lines; for example, five events
                // give "+3".
                if (eventArray.length > 2) {
                    rv.setTextViewText(eventCountId, "+" + String.valueOf(eventArray.length - 2));
                    rv.setInt(eventCountId, "setTextColor", fontColor);
                    rv.setViewVisibility(eventCountId, View.VISIBLE);
                } else {
                    rv.setViewVisibility(eventCountId, View.GONE);
                }
            } else {
                // With only one event, the second line, its swatch and the counter are all hidden.
                rv.setViewVisibility(color2Id, View.GONE);
                rv.setViewVisibility(event2Id, View.GONE);
                rv.setViewVisibility(eventCountId, View.GONE);
            }

        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Shown by the host while a real row is still being built.
        return new RemoteViews(mContext.getPackageName(), R.layout.widget_calendar_empty_item);
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of row are produced: the agenda layout and a week layout, which is one of four
        // chosen from preferences.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id identifies a slot in the current query, not a
        // particular event or week.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // The previous cursor is closed before being replaced, because the new query result
        // overwrites the only reference to it.
        if (mCursor != null) {
            mCursor.close();
        }

        String dataType = Preferences.getDataType(mContext, mWidgetType, "CALENDAR");

        // Months to load, defaulting to 1. Non-pro installs are always limited to one month.
        int limitMonth =
                Preferences.getItemLimitVal(mContext, mWidgetType, 1);

        if (!VerifyService.IsPro(mContext)) {
            limitMonth = 1;
        }

        Time time = new Time();
        time.set(TimeUtils.getCurrentTimeMillis());
        // Unless past events are hidden, the start time is moved back to midnight, so the query
        // covers all of today. When HIDE_PAST_EVENT is set, the start time is the current moment.
        if (!Preferences.getBoolean(mContext, "HIDE_PAST_EVENT")) {
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
        }
        // normalize(true) ignores the daylight-saving flag when it recomputes the fields, and
        // returns the start time in milliseconds.
        long startTime = time.normalize(true);


        if (dataType.equals("AGENDA")) {
            // The agenda range is measured in days at 31 per month; for example, a limit of 3
            // months queries 93 days from the start time.
            int limitDays = limitMonth * 31;
            mCursor = mContext.getContentResolver()
                    .query(DataContract.Calendar.buildAgendaUri(startTime, limitDays,
                            Preferences.getShowEmptyDays(mContext)),
                            DataContract.AgendarQuery.PROJECTION,
                            null,
                            null,
                            null);
        } else {
            // Any data type other than AGENDA gets the month-calendar query, whose rows follow the
            // five-columns-per-day layout read in getViewAt.
            mCursor = mContext.getContentResolver()
                    .query(DataContract.Calendar.buildCalendarUri(startTime, limitMonth),
                            DataContract.CalendarQuery.PROJECTION,
                            null,
                            null,
                            null);
        }

    }

}

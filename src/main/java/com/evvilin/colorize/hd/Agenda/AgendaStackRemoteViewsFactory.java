/*
 * Supplies the cards of the agenda stack widget, one card per day. onDataSetChanged reopens a
 * cursor of days from the app's content provider, and getCount reports how many rows it holds.
 * getViewAt turns the day at a position into a card: it sets the day header, queries the calendar
 * again for that day's events and fills up to sixteen fixed event slots. It then themes the card
 * and attaches fill-in intents for the settings, refresh and add buttons and for the card itself.
 * The cursor is the only state the methods share; getViewAt reads the cursor that onDataSetChanged
 * opened, and onDestroy closes it.
 */
package com.evvilin.colorize.hd.Agenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Calendar.CalendarAPI;
import com.evvilin.core.Calendar.ClientEvent;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Settings;

import java.util.List;

class AgendaStackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private Context mContext;
    private Cursor mCursor;
    /**
     * Fixed widget type used as the key for this widget's font size, colours, icons and button
     * actions.
     */
    private static final WidgetType mWidgetType =  WidgetType.AGENDA_STACK;
    /**
     * Sixteen rows, one per event slot, each holding the title, time and colour-bar view IDs.
     * getViewAt stops after sixteen events, so the slot index never passes the last row.
     */
    int [][] controlIDs = {
            { R.id.agenda_event1, R.id.agenda_date1, R.id.agenda_color1},
            { R.id.agenda_event2, R.id.agenda_date2, R.id.agenda_color2},
            { R.id.agenda_event3, R.id.agenda_date3, R.id.agenda_color3},
            { R.id.agenda_event4, R.id.agenda_date4, R.id.agenda_color4},
            { R.id.agenda_event5, R.id.agenda_date5, R.id.agenda_color5},
            { R.id.agenda_event6, R.id.agenda_date6, R.id.agenda_color6},
            { R.id.agenda_event7, R.id.agenda_date7, R.id.agenda_color7},
            { R.id.agenda_event8, R.id.agenda_date8, R.id.agenda_color8},
            { R.id.agenda_event9, R.id.agenda_date9, R.id.agenda_color9},
            { R.id.agenda_event10, R.id.agenda_date10, R.id.agenda_color10},
            { R.id.agenda_event11, R.id.agenda_date11, R.id.agenda_color11},
            { R.id.agenda_event12, R.id.agenda_date12, R.id.agenda_color12},
            { R.id.agenda_event13, R.id.agenda_date13, R.id.agenda_color13},
            { R.id.agenda_event14, R.id.agenda_date14, R.id.agenda_color14},
            { R.id.agenda_event15, R.id.agenda_date15, R.id.agenda_color15},
            { R.id.agenda_event16, R.id.agenda_date16, R.id.agenda_color16}};
    /**
     * Only the context is kept; resources, preferences and the content resolver are all reached
     * through it.
     */
    public AgendaStackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // The cursor is null until the first onDataSetChanged, so the check avoids closing a
        // cursor that was never opened.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        // Reports zero before any query has run, so the host asks for no cards while there is no
        // cursor to read.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Here we construct a list of {@link android.widget.RemoteViews}
     * that will end up backing the {@link android.widget.StackView}
     * uses the position parameter to interact with the Cursor.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        // Get the data for this position from the content provider
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_agenda_stack_item);
        // If the position is outside the cursor, the bare layout is returned with no text or
        // intents filled in.
        if (mCursor.moveToPosition(position)) {
            final int fontSize = Preferences.getFontSizeVal(mContext, mWidgetType);
            final boolean isShowAllCalendar = Preferences.getShowAllCalendar(mContext);

            // Set the day title
            rv.setTextViewText(R.id.agenda_header, mCursor.getString(1));
            // The day header colour comes from its own preference key and defaults to opaque
            // white.
            rv.setInt(R.id.agenda_header, "setTextColor", Preferences.getCustomFontColor(mContext, "PREF_AGEN_DAY_FONT_COLOR", 0xFFFFFFFF));
            rv.setFloat(R.id.agenda_header, "setTextSize", fontSize + 13);

            // Column 0 holds the day's time in milliseconds. It is used both for the event query
            // below and as the card's click extra.
            final long time = mCursor.getLong(0);
            Log.d("DAY:", String.valueOf(time));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Each card runs its own calendar query for its day, so every getViewAt call reads
            // from the calendar provider.
            List<ClientEvent> entries = CalendarAPI.calendarQuery(preferences, mContext.getContentResolver(), time, 1, isShowAllCalendar, null);
            final boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);

            int i = 0;
            for (ClientEvent entry : entries) {
                // Events beyond the sixteenth are dropped because the layout has only sixteen
                // slots.
                if (i >= 16)
                    break;

                String eventTime;

                // A nonzero all-day value shows the localized all-day label instead of a time
                // range.
                if (entry.getAllDay() != 0) {
                    eventTime = mContext.getString(R.string.all_day);
                } else {
                    // Shows the begin and end times in abbreviated form, adding the 24-hour flag
                    // when the user prefers that format.
                    int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL;
                    if (is24HourFormat)
                        flags |= DateUtils.FORMAT_24HOUR;
                    eventTime = DateUtils.formatDateRange(mContext, entry.getBeginUtc(), entry.getEndUtc(), flags);
                }
                rv.setTextViewText(controlIDs[i][0], entry.getTitle());
                rv.setTextViewText(controlIDs[i][1], eventTime);
                // The colour bar beside each event takes the event's own colour.
                rv.setInt(controlIDs[i][2], "setBackgroundColor", entry.getColor());

                rv.setInt(controlIDs[i][0], "setTextColor", Preferences.getCustomContentFontColor(mContext, mWidgetType));
                rv.setInt(controlIDs[i][1], "setTextColor", Preferences.getCustomDateFontColor(mContext, mWidgetType));

                rv.setFloat(controlIDs[i][0], "setTextSize", fontSize + 10);
                rv.setFloat(controlIDs[i][1], "setTextSize", fontSize + 10);

                // Slots past the last event are left as the layout defines them, because only
                // filled slots are touched.
                i++;
            }
            entries.clear();

            // The theme is applied to every card, with dark or light icons chosen by this widget
            // type's preference.
            Settings.applyStackTheme(mContext, rv, mWidgetType, Preferences.getDarkIconVal(mContext, mWidgetType));

            //intent for settings button
            Intent settingIntent = new Intent();
            final Bundle settingExtras = new Bundle();
            // Fill-in intents only add extras to the click template set on the stack. EDID carries
            // the action name built by BroadcastReceiver, and the provider's onReceive swaps it in
            // as the real action for button clicks.
            settingExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.SETTING));
            settingExtras.putString("EDT", "AGENDA");
            settingIntent.putExtras(settingExtras);
            rv.setOnClickFillInIntent(R.id.menu_button, settingIntent);

            //intent for refresh button
            final Intent refreshIntent = new Intent();
            final Bundle refreshExtras = new Bundle();
            refreshExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.REFRESH));
            refreshExtras.putString("EDT", "AGENDA");
            refreshIntent.putExtras(refreshExtras);
            rv.setOnClickFillInIntent(R.id.refresh_button, refreshIntent);

            //intent for add button
            final Intent addIntent = new Intent();
            final Bundle addExtras = new Bundle();
            addExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.ADD));
            addExtras.putString("EDT", "AGENDA");
            addIntent.putExtras(addExtras);
            rv.setOnClickFillInIntent(R.id.new_event_button, addIntent);

            //intent for title
            final Intent eventIntent = new Intent();
            final Bundle eventExtras = new Bundle();
            // For a card click, EDID holds the day's time as a decimal string. The provider parses
            // it back with Long.valueOf and opens that day.
            eventExtras.putString("EDID", String.valueOf(time));
            eventExtras.putString("EDT", "AGENDA");
            eventIntent.putExtras(eventExtras);
            rv.setOnClickFillInIntent(R.id.item_layout, eventIntent);
        }

        // Return the RemoteViews object.
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return RemoteViewsFactory.getDefaultLoadingView(mContext);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are cursor positions, so a given day's id changes when the range of days shifts.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before it is replaced, so each data refresh leaves only one
        // open cursor.
        if (mCursor != null) {
            mCursor.close();
        }

        // The range is 31 days by default. Pro users get 31 times the item limit of the plain
        // agenda widget type (default 1); a limit of 3, for example, gives 93 days.
        int daynumber = 31;
        if (VerifyService.IsPro(mContext))
            daynumber = 31 * Preferences.getItemLimitVal(mContext, WidgetType.AGENDA, 1);

        // Start from now if past events are hidden, otherwise from the start of today
        final Time QueryStartTime = new Time();
        QueryStartTime.set(TimeUtils.getCurrentTimeMillis());
        if (!Preferences.getBoolean(mContext, "HIDE_PAST_EVENT")) {
            QueryStartTime.hour = 0;
            QueryStartTime.minute = 0;
            QueryStartTime.second = 0;
        }
        // normalize(true) returns the moment in milliseconds while ignoring the daylight-saving
        // flag.
        final long startTime = QueryStartTime.normalize(true);
        Log.d("AGENDA:", String.valueOf(startTime));
        // Each returned row is one day in the range from startTime. getViewAt reads column 0 as
        // the day's millisecond time and column 1 as its header text.
        mCursor = mContext.getContentResolver().query(DataContract.Calendar.buildDayUri(startTime, daynumber), DataContract.DayQuery.PROJECTION, null, null, null);
    }
}

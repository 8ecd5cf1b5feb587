/*
 * Handles the calendar widget's broadcasts: the add button, taps on list rows, and switching
 * between agenda and calendar modes. Each broadcast leads to an activity launch or a stored mode
 * change. onUpdateWidget builds each instance's views with the new-event, menu and mode buttons. A
 * mode change stores the chosen data type and broadcasts a refresh so the list rebuilds in that
 * mode. Any other action goes to the base provider.
 */
package com.evvilin.colorize.hd.Calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetDataType;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.util.ActivityUtils;

public class CalendarWidgetProvider extends BaseAppWidgetProvider {
    private static final String DATA_TYPE_ACTION = "com.evvilin.colorize.hd.CALENDAR.itemlist.DATA_TYPE";

    public CalendarWidgetProvider() {
        super(WidgetType.CALENDAR);
        // These are fields of the base provider, assigned after its constructor has run.
        CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
        SYNC_ACTION = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action.equals(ADD_ACTION)) {
            ActivityUtils.startNewEventActivity(context, TimeUtils.getCurrentTimeMillis());
        } else if (action.equals(CLICK_ACTION)) {
            // The EDT extra says what kind of row was tapped. For calendar rows EDID holds a
            // number as a string, which is passed to AgendaView as a long. For new-event rows EDID
            // is read as a long time in milliseconds, and the current time is used if it is
            // absent. Any other type treats EDID as an event id.
            final String type = intent.getStringExtra("EDT");
            if (type.equals(WidgetDataType.CALENDAR)) {
                final Intent launch = new Intent(context, AgendaView.class);
                launch.putExtra("EDID", Long.valueOf(intent.getStringExtra("EDID")));
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            } else if (type.equals(WidgetDataType.AGENDA_NEW_EVENT)) {
                ActivityUtils.startNewEventActivity(context, intent.getLongExtra("EDID", TimeUtils.getCurrentTimeMillis()));
            } else {
                ActivityUtils.startEventActivity(context, intent.getStringExtra("EDID"));
            }
        } else if (action.equals(DATA_TYPE_ACTION)) {
            // The mode is stored first and the refresh follows, so the rebuilt list reads the new
            // mode.
            Preferences.setDataType(context, mWidgetType, intent.getStringExtra("EDT"));
            BroadcastReceiver.sendRefreshWidgetBroadcast(context, mWidgetType);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void onUpdateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final boolean isPro = VerifyService.IsPro(context);
        // The paid state is read once and used for both the base layout and the theme.
        RemoteViews rv = getRemoteView(context, CalendarWidgetService.class, CalendarWidgetProvider.class, mWidgetType, appWidgetId, R.id.empty_view, true, isPro);

        final Intent newIntent = new Intent(context, CalendarWidgetProvider.class);
        newIntent.setAction(ADD_ACTION);
        // Request code 0 is enough here, because ADD_ACTION makes this intent unlike the other
        // broadcasts.
        final PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.new_event_button, newPendingIntent);
        rv.setViewVisibility(R.id.new_event_button, View.VISIBLE);
        rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
        rv.setOnClickPendingIntent(R.id.agenda_button, getDataTypePendingIntent(context, WidgetDataType.AGENDA));
        rv.setOnClickPendingIntent(R.id.calendar_button, getDataTypePendingIntent(context, WidgetDataType.CALENDAR));
        rv.setViewVisibility(R.id.agenda_button, View.VISIBLE);
        rv.setViewVisibility(R.id.calendar_button, View.VISIBLE);

        applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, isPro);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    private PendingIntent getDataTypePendingIntent(Context context, String dataType) {
        final Intent intent = new Intent(context, CalendarWidgetProvider.class);
        intent.setAction(DATA_TYPE_ACTION);
        intent.putExtra("EDT", dataType);
        // Using the data type's hashCode as the request code keeps the agenda and calendar
        // PendingIntents separate. The two intents differ only in their extras, so with a shared
        // code FLAG_UPDATE_CURRENT would overwrite the first one's type and both buttons would
        // send the same mode.
        return PendingIntent.getBroadcast(context, dataType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

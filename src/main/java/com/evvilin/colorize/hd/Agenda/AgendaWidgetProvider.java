/*
 * Provider for the scrolling agenda list widget. onUpdateWidget builds the list bound to
 * AgendaWidgetService, with an empty view and the pro status. It wires the add button to send
 * ADD_ACTION back to this provider, shows the refresh and menu buttons and, when enabled, the
 * go-to-top button and today's date in the header, then applies the theme and pushes the views.
 * onReceive turns the add action into a new event at the current time. A click whose EDT is
 * AGENDA_NEW opens a new event at the time in EDID; any other click opens the event named by EDID.
 */
package com.evvilin.colorize.hd.Agenda;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Settings;
import com.evvilin.core.util.ActivityUtils;

/**
 * Calendar Agenda Widget
 *
 */

public class AgendaWidgetProvider extends BaseAppWidgetProvider {

    public AgendaWidgetProvider() {
        super(WidgetType.AGENDA);
        CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
        SYNC_ACTION = null;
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
        final String action = intent.getAction();

        if(action.equals(ADD_ACTION)) {
            ActivityUtils.startNewEventActivity(context, TimeUtils.getCurrentTimeMillis());
        } else if(action.equals(CLICK_ACTION)) {
            if (intent.getStringExtra("EDT").equals("AGENDA_NEW")) {
                // For new-event clicks, EDID is read as a long, so the sender must store a long,
                // not a string. If the extra is missing, the current time is used.
                final long eventdetail = intent.getLongExtra("EDID", TimeUtils.getCurrentTimeMillis());
                ActivityUtils.startNewEventActivity(context, eventdetail);
            } else {
                final String eventdetail = intent.getStringExtra("EDID");
                // For other clicks, EDID is read as a string and passed as the event reference.
                ActivityUtils.startEventActivity(context, eventdetail);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Update the widget.
     */
    @Override
    protected void onUpdateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final boolean isPro = VerifyService.IsPro(context);
        RemoteViews rv = getRemoteView(context, AgendaWidgetService.class, AgendaWidgetProvider.class, mWidgetType, appWidgetId, R.id.empty_view, true, isPro);

        // Create an Intent to launch this widget to add a new event.
        final Intent newIntent = new Intent(context, AgendaWidgetProvider.class);
        newIntent.setAction(ADD_ACTION);
        // Request code 0 and an identical intent mean every instance shares one pending intent;
        // FLAG_UPDATE_CURRENT reuses it instead of creating a new one.
        final PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.new_event_button, newPendingIntent);
        rv.setViewVisibility(R.id.new_event_button, View.VISIBLE);

        rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
        rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
        // The go-to-top button is only ever made visible here. When the setting is off, it keeps
        // whatever visibility the layout gives it.
        if (Settings.getGotoTopButton(context))
            rv.setViewVisibility(R.id.goto_top_button, View.VISIBLE);
        // With the title-date preference on, the header shows today's date. Start and end are the
        // same instant, and midnight is not shown as a time.
        if (Preferences.getBoolean(context, "PREF_SHOW_TITLE_DATE", false))
            rv.setTextViewText(R.id.header_text, DateUtils.formatDateRange(context, TimeUtils.getCurrentTimeMillis(), TimeUtils.getCurrentTimeMillis(), DateUtils.FORMAT_NO_MIDNIGHT));

        // The theme is applied after all visibility and text changes, just before the views are
        // pushed to the host.
        applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, isPro);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}

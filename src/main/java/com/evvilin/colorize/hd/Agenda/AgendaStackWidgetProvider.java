/*
 * Receives broadcasts for the agenda stack widget and builds its stack. The constructor registers
 * the widget type and the configuration activity, with no sync action. In onReceive, clicks arrive
 * as CLICK_ACTION: a button click has its real action taken from EDID, and a card click opens
 * AgendaView for the day whose time EDID carries. The add action opens the system event editor,
 * and all other intents go to the base class. onUpdateWidget binds the stack to
 * AgendaStackWidgetService and pushes it.
 */
package com.evvilin.colorize.hd.Agenda;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.BaseStackAppWidgetProvider;
import com.evvilin.colorize.hd.Calendar.AgendaView;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;

/**
 * Calendar Agenda StackView
 *
 */

public class AgendaStackWidgetProvider extends BaseStackAppWidgetProvider {
    public AgendaStackWidgetProvider() {
        super(WidgetType.AGENDA_STACK);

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
        String action = intent.getAction();

        if(action.equals(CLICK_ACTION)) {
            if (BroadcastReceiver.isAction(intent)){
                // Button clicks carry the real action in the extra
                action = intent.getStringExtra("EDID");
            } else {
                if (intent.getStringExtra("EDID") != null) {
                    // Here EDID is the day's millisecond time that the factory wrote as a string,
                    // and it is passed on to AgendaView as a long.
                    final long eventdetail = Long.valueOf(intent.getStringExtra("EDID"));
                    final Intent launch = new Intent(context, AgendaView.class);
                    launch.putExtra("EDID", eventdetail);
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        }

        // The check runs after the swap, so for a button click it is the EDID action that is
        // compared. Every other case, including swapped button actions, hands the unchanged intent
        // to the base class.
        if(action.equals(ADD_ACTION)) {
            // An edit intent with the calendar-event item MIME type opens a blank event editor.
            // NEW_TASK is needed because the activity is started from a receiver rather than an
            // activity.
            final Intent newIntent = new Intent(Intent.ACTION_EDIT);
            newIntent.setType("vnd.android.cursor.item/event");
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Update the widget.
     */
    @Override
    protected void onUpdateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews rv = this.getRemoteView(context, AgendaStackWidgetService.class, AgendaStackWidgetProvider.class, WidgetType.AGENDA_STACK, appWidgetId, true);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}

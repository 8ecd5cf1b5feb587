/*
 * Base for widgets that show a scrolling stack list. getRemoteView builds the widget's views bound
 * to a RemoteViewsService adapter, with one click template that every row fills in. onReceive
 * re-dispatches row clicks that carry a sync action, and notifyAppWidgetViewDataChanged refreshes
 * the list data of every instance of this widget type.
 */
package com.evvilin.colorize.hd;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Settings;

public class BaseStackAppWidgetProvider extends BaseAppWidgetProvider {
	public BaseStackAppWidgetProvider(WidgetType widgetType) {
		super(widgetType);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A row click that BroadcastReceiver.isAction accepts is sent through onReceive again with
		// its EDID extra as the action, so it is handled like a direct broadcast of that action.
		if (intent.getAction().equals(CLICK_ACTION) && BroadcastReceiver.isAction(intent)) {
			onReceive(context, new Intent(intent).setAction(intent.getStringExtra("EDID")));
		} else {
			super.onReceive(context, intent);
		}
	}

	protected RemoteViews getRemoteView(
			Context context,
			Class<?> serviceClass,
			Class<?> providerClass,
			WidgetType widgetType,
			int appWidgetId,
			boolean isStack) {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The stack flag travels under this key; the Twitter list factory reads it to choose its
		// layouts and widget type.
		intent.putExtra("EXTRA_WIDGET_TYPE", isStack);
		// Storing the intent's own URI as its data makes intents for different widget ids unequal
		// under Intent.filterEquals; otherwise the system would share one adapter among all
		// instances.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stack_core_layout);
		rv.setRemoteAdapter(R.id.stack_view, intent);
		rv.setEmptyView(R.id.stack_view, R.id.empty_view);
		rv.setViewVisibility(R.id.widget_layout_setting, View.GONE);

		Intent onClickIntent = new Intent(context, providerClass);
		onClickIntent.setAction(CLICK_ACTION);
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// Each row's fill-in intent merges its extras, such as EDID, into this CLICK_ACTION
		// broadcast. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
		// PendingIntent.
		rv.setPendingIntentTemplate(R.id.stack_view, PendingIntent.getBroadcast(
				context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		return rv;
	}

	@Override
	protected void notifyAppWidgetViewDataChanged(Context context) {
		// Only the stack_view list of each instance of this type is told to reload its data.
		notifyAppWidgetViewDataChanged(context, Settings.getAllWidgetProviderIds(context, mWidgetType), R.id.stack_view);
	}
}

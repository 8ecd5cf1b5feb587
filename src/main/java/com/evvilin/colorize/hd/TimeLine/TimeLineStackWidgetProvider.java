/*
 * Stack-style timeline widget. The constructor points the base class at the timeline
 * configuration, menu and post screens, and enabling or disabling the widget registers or removes
 * UpdateService. A SYNC_ACTION broadcast runs a timeline sync, while other broadcasts go to the
 * base class. Each update builds views fed by TimeLineWidgetService, adds a sign-in prompt when
 * neither network is signed in, and pushes them.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.BaseStackAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.UpdateService;
import com.evvilin.core.Facebook.Utility;

public class TimeLineStackWidgetProvider extends
		BaseStackAppWidgetProvider {

	public TimeLineStackWidgetProvider() {
		super(WidgetType.TIMELINE_STACK);
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
		MENU_ACTIVITY_CLASS = TimeLineMenu.class;
		POST_INTENT = new Intent(TimeLinePost.ACTION);
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		UpdateService.registerService(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		UpdateService.removeService(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals(SYNC_ACTION)) {
			TimeLineDataProvider.syncNewData(context);
		} else {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	protected void onUpdateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews rv = getRemoteView(context,
				TimeLineWidgetService.class,
				TimeLineStackWidgetProvider.class, WidgetType.TIMELINE_STACK,
				appWidgetId, true);
		// The prompt shows only when both the Facebook and Twitter sessions are invalid; its text
		// opens the settings pending intent for this widget id.
		if(!Utility.isSessionValid(context) && !com.evvilin.core.Twitter.Utility.getTwitterInstance(context).isSessionValid()) {
			rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
			rv.setTextViewText(R.id.setting_text, context.getText(R.string.facebook_twitter_sign_in));
			rv.setOnClickPendingIntent(R.id.setting_text, getSettingPendingIntent(context, TimeLineStackWidgetProvider.class, appWidgetId));
		}
		
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
}

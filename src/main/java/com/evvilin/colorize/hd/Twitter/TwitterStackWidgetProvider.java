/*
 * App widget provider for the stack-style Twitter widget. The constructor gives the base class the
 * widget type, the configuration and menu activities, and a post intent that opens TwitterPost as
 * a new tweet. Enabling and disabling register and remove the update service. A SYNC_ACTION
 * broadcast resets TwitterDataProvider.IsLoading and starts a sync, while every other broadcast
 * goes to the base class. Each update builds a remote view backed by TwitterWidgetService and adds
 * a sign-in prompt when no session is valid.
 */
package com.evvilin.colorize.hd.Twitter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.BaseStackAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.UpdateService;
import com.evvilin.core.Twitter.Utility;

public class TwitterStackWidgetProvider extends BaseStackAppWidgetProvider {

	public TwitterStackWidgetProvider() {
		super(WidgetType.TWITTER_STACK);	
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class; 
		MENU_ACTIVITY_CLASS = TwitterMenu.class;
		POST_INTENT = new Intent(TwitterPost.ACTION);
		// "EAT" set to ACTION_TWEET makes TwitterPost title itself "Status Update".
		POST_INTENT.putExtra("EAT", TwitterPost.ACTION_TWEET);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		UpdateService.registerService(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		UpdateService.removeService(context);
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(SYNC_ACTION)) {
			// The loading flag is cleared before syncNewData runs, on every sync broadcast.
			TwitterDataProvider.IsLoading = false;
			TwitterDataProvider.syncNewData(context);
		} else {
			super.onReceive (context, intent);
		}
	}
	
	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    	RemoteViews rv = getRemoteView(context, TwitterWidgetService.class, TwitterStackWidgetProvider.class, mWidgetType, appWidgetId, true);
    	
    	// Without a valid session, the settings panel shows the sign-in text, and tapping it opens
    	// the settings pending intent for this widget id; the view is pushed to the widget either
    	// way.
    	if (Utility.isSessionValid(context) == false) {
    		rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
    		rv.setTextViewText(R.id.setting_text, context.getText(R.string.twitter_sign_in));
    		rv.setOnClickPendingIntent(R.id.setting_text, getSettingPendingIntent(context, TwitterStackWidgetProvider.class, appWidgetId));
    	}
    	
    	appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}

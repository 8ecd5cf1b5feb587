/*
 * List-style timeline widget built on BaseAppWidgetProvider. It wires the timeline configuration,
 * menu and post screens, and ties UpdateService to the enabled state. In onReceive it handles
 * PRO_ACTION by opening VerifyActivity and SYNC_ACTION by running a timeline sync, and passes
 * anything else to the base class. onUpdateWidget builds the list views backed by
 * TimeLineWidgetService, adds the sign-in prompt, buttons and theme, then pushes the result.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.UpdateService;
import com.evvilin.colorize.hd.ui.VerifyActivity;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Settings;

public class TimeLineWidgetProvider extends BaseAppWidgetProvider {
	/**
	 * Broadcast action checked in onReceive to open VerifyActivity.
	 */
	protected static String PRO_ACTION = "com.evvilin.colorize.hd.TimeLine.itemlist.PRO";
	public TimeLineWidgetProvider() {
		super(WidgetType.TIMELINE);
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
		if(action.equals(PRO_ACTION)) {
			Intent intentPro = new Intent(context, VerifyActivity.class);
			// NEW_TASK is required since a broadcast receiver's context is not an activity.
			intentPro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPro);
		} else if (action.equals(SYNC_ACTION)) {
			TimeLineDataProvider.syncNewData(context);
		} else {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews rv = getRemoteView(context, TimeLineWidgetService.class, TimeLineWidgetProvider.class, mWidgetType, appWidgetId, R.id.empty_view, true, true);
		if (!Utility.isSessionValid(context) && !com.evvilin.core.Twitter.Utility.getTwitterInstance(context).isSessionValid()) {
			rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
			rv.setTextViewText(R.id.setting_text, context.getText(R.string.facebook_twitter_sign_in));
			rv.setOnClickPendingIntent(R.id.setting_text, getSettingPendingIntent(context, TimeLineWidgetProvider.class, appWidgetId));
		}
		// Post and menu buttons are always made visible; the go-to-top button only when the global
		// setting asks for it.
		rv.setViewVisibility(R.id.post_button, View.VISIBLE);
		rv.setViewVisibility(R.id.menu_button, View.VISIBLE);

		if (Settings.getGotoTopButton(context)) { 
			rv.setViewVisibility(R.id.goto_top_button, View.VISIBLE);
		}
		
		// The theme is applied last so that updateAppWidget pushes the fully styled views.
		applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, true);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
}

/*
 * Provides the stacked Facebook widget. The constructor names the configuration, menu and post
 * screens the base class uses. The update service runs only while at least one such widget exists,
 * and a sync broadcast starts a fresh Facebook sync. Each update shows a sign-in prompt when the
 * session is not valid.
 */
package com.evvilin.colorize.hd.Facebook;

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

public class FacebookStackWidgetProvider extends BaseStackAppWidgetProvider {
	public FacebookStackWidgetProvider() {
		super(WidgetType.FACEBOOK_STACK);
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
		MENU_ACTIVITY_CLASS = FacebookMenu.class;
		POST_INTENT = new Intent(FacebookPost.ACTION);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		// onEnabled runs when the first instance is added and onDisabled when the last is removed,
		// so the service lives as long as any of these widgets does.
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
		if (action.equals(SYNC_ACTION)) {
			// The shared IsLoading flag is reset before each sync this broadcast requests.
			FacebookDataProvider.IsLoading = false;
			FacebookDataProvider.syncNewData(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews rv = getRemoteView(context, FacebookWidgetService.class, FacebookStackWidgetProvider.class, WidgetType.FACEBOOK, appWidgetId, true);

		if (!Utility.isSessionValid(context)) {
			rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
			rv.setTextViewText(R.id.setting_text, context.getText(R.string.facebook_sign_in));
			rv.setOnClickPendingIntent(R.id.setting_text, getSettingPendingIntent(context, FacebookStackWidgetProvider.class, appWidgetId));
		}

		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
}

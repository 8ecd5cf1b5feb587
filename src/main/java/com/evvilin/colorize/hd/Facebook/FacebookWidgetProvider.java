/*
 * Drives the home-screen Facebook list widget. The constructor tells the shared base provider
 * which configuration, menu and post screens belong to this widget type, and enabling or disabling
 * the widget starts or stops the background update service. A sync broadcast clears the data
 * provider's loading flag and asks it for new data; every other broadcast goes to the base class.
 * Each update builds the collection view backed by FacebookWidgetService, shows the post, menu and
 * optional go-to-top buttons, adds a sign-in prompt when no valid session exists, applies the
 * theme and pushes the result to the widget manager.
 */
package com.evvilin.colorize.hd.Facebook;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.UpdateService;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Settings;

public class FacebookWidgetProvider extends BaseAppWidgetProvider {
	private boolean mIsLargeLayout;

	public FacebookWidgetProvider() {
		super(WidgetType.FACEBOOK);
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
		MENU_ACTIVITY_CLASS = FacebookMenu.class;
		POST_INTENT = new Intent(FacebookPost.ACTION);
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
		final String action = intent.getAction();
		if (action.equals(SYNC_ACTION)) { // check, if the broadcast is for our
											// action
			FacebookDataProvider.IsLoading = false;
			FacebookDataProvider.syncNewData(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		RemoteViews rv = getRemoteView(context, FacebookWidgetService.class, FacebookWidgetProvider.class, mWidgetType, widgetId,
				R.id.empty_view, true, true);
		rv.setViewVisibility(R.id.post_button, View.VISIBLE);
		rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
		// The go-to-top button is made visible only when the setting is on; otherwise it keeps the
		// visibility that getRemoteView produced.
		if (Settings.getGotoTopButton(context)) {
			rv.setViewVisibility(R.id.goto_top_button, View.VISIBLE);
		}
		
		// if user not yet Sign in, then display the warning view and the login
		// intent
		if (!Utility.isSessionValid(context)) {
			// The prompt text is tied to the settings pending intent for this widget id, which
			// acts as the sign-in entry point.
			rv.setViewVisibility(R.id.widget_layout_setting, View.VISIBLE);
			rv.setTextViewText(R.id.setting_text, context.getText(R.string.facebook_sign_in));
			rv.setOnClickPendingIntent(R.id.setting_text, getSettingPendingIntent(context, FacebookWidgetProvider.class, widgetId));
		}
		applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, true);
		appWidgetManager.updateAppWidget(widgetId, rv);
	}
}

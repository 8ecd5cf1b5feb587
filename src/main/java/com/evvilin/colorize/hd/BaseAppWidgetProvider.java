/*
 * Builds the RemoteViews for a list-backed home or lock-screen widget, styles them from per-type
 * preferences, and handles the broadcasts its own buttons send. The constructor derives one action
 * string per ACTION value from the widget type. getRemoteView bakes those strings into
 * PendingIntents aimed at the given provider class, and onReceive matches incoming intents against
 * the same strings to refresh, scroll, page or open activities. onUpdateWidget is empty here, and
 * CONFIG_ACTIVITY_CLASS, MENU_ACTIVITY_CLASS and POST_INTENT are never assigned in this class. The
 * loading flag, page and scroll position live in Preferences and Settings and are shared by every
 * widget of the same type.
 */
package com.evvilin.colorize.hd;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Settings;
import com.evvilin.core.Theme.Theme;
import com.evvilin.core.Theme.WizzTheme;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.ActivityUtils;

public class BaseAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Broadcast action names, set once in the constructor from the widget type so each type gets
	 * its own set; onReceive compares incoming actions against these.
	 */
	protected String CLICK_ACTION;
	protected String SETTING_ACTION;
	protected String MENU_ACTION;
	protected WidgetType mWidgetType;
	protected String SYNC_ACTION;
	protected String POST_ACTION;
	protected String ADD_ACTION;
	protected String GOTO_TOP_ACTION;
	protected String REFRESH_ACTION;
	/**
	 * Activity intent started for both POST and ADD; onReceive adds FLAG_ACTIVITY_NEW_TASK each
	 * time because it is started from a broadcast context.
	 */
	protected Intent POST_INTENT;
	/**
	 * Activity opened for SETTING, and also for MENU whenever MENU_ACTIVITY_CLASS is null.
	 */
	protected Class<?> CONFIG_ACTIVITY_CLASS;
	protected Class<?> MENU_ACTIVITY_CLASS;
	/**
	 * Every action string comes from the same getAction mapping, so the actions baked into
	 * PendingIntents and those tested in onReceive always agree for a given widget type.
	 */
	public BaseAppWidgetProvider(WidgetType widgetType){
		mWidgetType = widgetType;
		CLICK_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.CLICK);
		SETTING_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.SETTING);
		MENU_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.MENU);
		SYNC_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.SYNC);
		POST_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.POST);
		ADD_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.ADD);
		GOTO_TOP_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.GOTOTOP);
		REFRESH_ACTION = BroadcastReceiver.getAction(mWidgetType, ACTION.REFRESH);
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	/**
	 * The widget id extra defaults to INVALID_APPWIDGET_ID when absent and is only forwarded to
	 * the settings and menu activities. The superclass onReceive runs after every branch,
	 * including actions that match none of the strings here.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// A refresh with LOADING=true only toggles the spinner; without it, the list data of every
		// widget of this type is invalidated first, then the spinner state is applied.
		if (action.equals(REFRESH_ACTION)) {
			boolean isLoadSpinner = intent.getBooleanExtra("LOADING", false);
			if (!isLoadSpinner) {
				notifyAppWidgetViewDataChanged(context);
			}
			onLoadSpinner(context);
		} else if (action.equals(SETTING_ACTION)){
			Intent configIntent = new Intent(context, CONFIG_ACTIVITY_CLASS);
			configIntent.putExtra("EXTRA_WIDGET_TYPE", mWidgetType.ordinal());
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(configIntent);
		} else if (action.equals(MENU_ACTION)){
			// Falls back to the configuration activity when no dedicated menu activity is set.
			Intent configIntent = new Intent(context, MENU_ACTIVITY_CLASS != null? MENU_ACTIVITY_CLASS : CONFIG_ACTIVITY_CLASS);
			configIntent.putExtra("EXTRA_WIDGET_TYPE", mWidgetType.ordinal());
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(configIntent);
		} else if (action.equals(GOTO_TOP_ACTION)) {
			// Scrolls every widget of this type back to the first row.
			moveToLastPosotion(context, 0);
		} else if (action.equals(POST_ACTION) || action.equals(ADD_ACTION)){
			POST_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(POST_INTENT);
		} else if (action.equals(CLICK_ACTION)){
			// Clicked rows reach here through the click template set in getRemoteView, with the
			// item id in EDID and its kind in EDT; a click without EDID does nothing.
			if (intent.getStringExtra("EDID") != null) {
				String id = intent.getStringExtra("EDID");
				// The MORE and NEWEST pseudo-ids move the stored page forward or back, then
				// broadcast a refresh so the list reloads with the new page.
				if (id.equals(ACTION.MORE.toString())) {
					Preferences.setPaggingMoveNext(context, mWidgetType);
					BroadcastReceiver.sendRefreshWidgetBroadcast(context, mWidgetType);

				}else if (id.equals(ACTION.NEWEST.toString())) {
					Preferences.setPaggingMovePrev(context, mWidgetType);
					BroadcastReceiver.sendRefreshWidgetBroadcast(context, mWidgetType);
				}

				// Type codes F, T, TWP and GREADER each open a different detail activity for the
				// id; a missing or unknown type opens nothing.
				String type = intent.getStringExtra("EDT");
				if (type != null) {
					if (type.equals("F")) {
						ActivityUtils.startFacebookActivity(context, mWidgetType, id);
					}else if (type.equals("T")) {
						// Twitter items also pass the stored data type (default S), the USER
						// extra, and the dialog preference read for the TWITTER type whatever this
						// widget's type is.
						String datatype = Preferences.getDataType(context, mWidgetType, "S");
						ActivityUtils.startTwitterActivity(context, mWidgetType, datatype, intent.getStringExtra("USER"), id, Preferences.IsShowDialog(context, WidgetType.TWITTER));
					} else if (type.equals("TWP")) {
						ActivityUtils.startTwitterProfileActivity(context, id);
					} else if (type.equals("GREADER")) {
						ActivityUtils.startReaderActivity(context, id);
					}
				}
			}
		}
		super.onReceive(context,intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each id is laid out on its own by onUpdateWidget, which does nothing in this class, so
		// drawing any widget requires an override.
		for (int i = 0; i < appWidgetIds.length; i++) {
			onUpdateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
	}

	/**
	 * Styles header, buttons, dividers and backgrounds from the type's preferences and returns the
	 * background color c read from Preferences. Any external theme name other than Theme.Default
	 * paints images supplied by WizzTheme; Theme.Default instead chooses built-in drawables by the
	 * plain theme name.
	 */
	protected int applyTheme(
			Context context,
			RemoteViews rv,
			int layoutID,
			WidgetType widgetType,
			boolean isPro)	{

		rv.setInt(R.id.header_text, "setTextColor", Preferences.getCustomHeaderFontColor(context, widgetType));
		String defaultTheme = Preferences.getExtThemeVal(context, widgetType);
		Theme extTheme = new WizzTheme(context, defaultTheme, widgetType, Preferences.getDarkIconVal(context, widgetType));
		extTheme.setImageViewUri(rv, R.id.refresh_button, extTheme.RefreshButton);
		extTheme.setImageViewUri(rv, R.id.post_button, extTheme.PostButton);
		extTheme.setImageViewUri(rv, R.id.menu_button, extTheme.MenuButton);
		extTheme.setImageViewUri(rv, R.id.new_event_button, extTheme.AddButton);
		extTheme.setImageViewUri(rv, R.id.prev_month, extTheme.PrevButton);
		extTheme.setImageViewUri(rv, R.id.next_month, extTheme.NextButton);
		extTheme.setImageViewResource(rv, R.id.agenda_button, extTheme.AgandarButton);
		extTheme.setImageViewResource(rv, R.id.calendar_button, extTheme.CalendarButton);
		rv.setImageViewResource(R.id.header_icon, extTheme.WidgetHeaderIcon);
		rv.setImageViewResource(R.id.goto_top_button, extTheme.GotoTopButton);
		int c;
		// External themes bring their own header, footer and background images, so the header
		// drawable is cleared, the outer layout takes color c and layoutID stays transparent.
		if (!defaultTheme.equals("Theme.Default")) {
			extTheme.setImageViewUri(rv, R.id.header_ext, extTheme.WidgetHeader);
			extTheme.setImageViewUri(rv, R.id.list_div_btm, extTheme.WidgetFooter);
			extTheme.setImageViewUri(rv, R.id.background, extTheme.WidgetBackground);
			rv.setInt(R.id.header, "setBackgroundResource", R.drawable.transparent);
			rv.setViewVisibility(R.id.list_div_top, View.GONE);
			rv.setViewVisibility(R.id.list_div_mid, View.VISIBLE);
			c = Preferences.getBGColorVal(context, widgetType);
			rv.setInt(Preferences.getWidgetLayout(context, widgetType), "setBackgroundColor", c);
			rv.setInt(layoutID, "setBackgroundColor", Color.TRANSPARENT);


		} else {
			String theme = Preferences.getThemeVal(context, widgetType);
			// An empty theme name, or Auto without pro, becomes Holo; for example isPro=false with
			// theme Auto is styled exactly as Holo.
			if (theme.equals("") || (isPro == false && theme.equals("Auto"))) {
				theme = "Holo";
			}
			// The top divider starts hidden and only the Holo branch shows it again.
			rv.setViewVisibility(R.id.list_div_top, View.GONE);
			c = Preferences.getBGColorVal(context, widgetType);
			if (theme.equals("Auto")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.transparent);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.transparent);
			} else if (theme.equals("Holo")) {
				rv.setViewVisibility(R.id.list_div_top, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.backrepeat);
				rv.setInt(R.id.list_div_top, "setBackgroundResource", R.drawable.list_div_top_btm_widget_holo);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.list_div_top_btm_widget_holo);
				rv.setViewVisibility(R.id.list_div_mid, View.VISIBLE);
			} else if (theme.equals("ICS")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.header_bg_ics_widget_holo);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.list_div_top_btm_ics_widget_holo);
			} else if (theme.equals("Black")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_black);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_black);

			} else if (theme.equals("Blue")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_blue);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_blue);

			} else if (theme.equals("Cyan")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_cyan);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_cyan);

			} else if (theme.equals("Gingerbread")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_gingerbread);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_gingerbread);

			} else if (theme.equals("Green")) {
				rv.setInt(R.id.header_bg, "setBackgroundResource", R.drawable.widget_header_bg_green);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_green);

			} else if (theme.equals("Megenta")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_magenta);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_magenta);
			} else if (theme.equals("Pink")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_pink);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_pink);

			} else if (theme.equals("Purple")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_purple);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_purple);
			} else if (theme.equals("Light Purple")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_light_purple);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_light_purple);
			} else if (theme.equals("Red")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_red);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_red);
			}else if (theme.equals("None")) {
				// None and Transparent hide the middle and bottom dividers; Transparent also
				// paints the header with c instead of a drawable.
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_tran);
				rv.setViewVisibility(R.id.list_div_mid, View.GONE);
				rv.setViewVisibility(R.id.list_div_btm, View.GONE);
			}else if (theme.equals("Transparent")) {
				rv.setInt(R.id.header, "setBackgroundColor", c);
				rv.setViewVisibility(R.id.list_div_mid, View.GONE);
				rv.setViewVisibility(R.id.list_div_btm, View.GONE);				
			}else if (theme.equals("Yellow")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_yellow);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_yellow);
			}else if (theme.equals("White")) {
				rv.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_bg_white);
				rv.setInt(R.id.list_div_btm, "setBackgroundResource", R.drawable.widget_footer_bg_white);
			}
			// Month calendars always show the middle divider, even after None or Transparent hid
			// it, using a dark or light drawable to match the icon setting.
			if (widgetType == WidgetType.CALENDAR_MONTH) {
				rv.setViewVisibility(R.id.list_div_mid, View.VISIBLE);
				rv.setInt(R.id.list_div_mid, "setBackgroundResource", Preferences.getDarkIconVal(context, widgetType) ? R.drawable.divider_dark : R.drawable.divider_light);
			}
			// Auto derives a header color from c: saturation is multiplied by 1.3 and alpha raised
			// by 20, capped at 255. Example: alpha 240 and saturation 0.5 give alpha 255 and
			// saturation 0.65.
			if (theme.equals("Auto")) {
				float[] hsv = new float[3];
				Color.colorToHSV(c, hsv);
				int alpha = Color.alpha(c);
				hsv[1] += (hsv[1] * 0.30);
				if (hsv[1] > 100) {
					hsv[1] = 100;
				}
				alpha += 20;
				if (alpha > 255){
					alpha = 255;
				}
				int cDrak = Color.HSVToColor(alpha, hsv);
				rv.setInt(R.id.header_bg, "setBackgroundColor", cDrak);
				rv.setInt(Preferences.getWidgetLayout(context, widgetType), "setBackgroundColor", c);
				rv.setInt(layoutID, "setBackgroundColor", Color.TRANSPARENT);
			} else if (theme.equals("Holo")) {
				rv.setInt(layoutID, "setBackgroundColor", c);				
			} else {
				rv.setInt(Preferences.getWidgetLayout(context, widgetType), "setBackgroundColor", c);
				rv.setInt(layoutID, "setBackgroundColor", Color.TRANSPARENT);
			}
		}
		return c;
	}
	/**
	 * Decides whether the widget sits on the lock screen, then builds with the core layout. The
	 * host-category option is only read from Jelly Bean MR1 on, so older devices count as
	 * home-screen widgets; a missing option reads as -1, which does not match the keyguard
	 * category.
	 */
	protected RemoteViews getRemoteView(
			Context context,
			Class<?> serviceClass,
			Class<?> providerClass,
			WidgetType widgetType,
			int appWidgetId,
			int emptyViewId,
			boolean includeRefreshButton,
			boolean hasProFeature
			) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		boolean isKeyguard = false;
		if (APIUtils.hasJellyBeanMR1()) {
			Bundle options = mgr.getAppWidgetOptions(appWidgetId);
			int category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
			isKeyguard = category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
		}
		return getRemoteView(context, serviceClass, providerClass, widgetType, appWidgetId, R.layout.widget_core_layout, emptyViewId, includeRefreshButton, hasProFeature, isKeyguard);
	}
	/**
	 * Binds the list to serviceClass as its remote adapter, points header buttons at broadcasts
	 * for providerClass, and resets the loading flag; the caller must still push the returned
	 * views to the widget.
	 */
	protected RemoteViews getRemoteView(
			Context context,
			Class<?> serviceClass,
			Class<?> providerClass,
			WidgetType widgetType,
			int appWidgetId,
			int layoutId,
			int emptyViewId,
			boolean includeRefreshButton,
			boolean hasProFeature,
			boolean isKeyguard) {

		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Make the intent unique per widget so it is not reused.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId); //Create UI RemoteViews

		int widgetListviewId;
		// The layout holds two list views; the dark-icon setting keeps the light one and hides the
		// other, and the chosen id receives the click template, empty view and adapter.
		if (Preferences.getDarkIconVal(context, mWidgetType)) {
			widgetListviewId = R.id.widget_listview_light;
			rv.setViewVisibility(R.id.widget_listview_dark, View.GONE);
		} else {
			widgetListviewId = R.id.widget_listview_dark;
			rv.setViewVisibility(R.id.widget_listview_light, View.GONE);
		}
		//show header icon, hide setting layout
		rv.setViewVisibility(R.id.header_icon, View.VISIBLE);
		rv.setViewVisibility(R.id.widget_layout_setting, View.GONE);
		// Lock-screen widgets drop the whole header, including its buttons.
		if (isKeyguard) {
			rv.setViewVisibility(R.id.header, View.GONE);
		}
		Intent onClickIntent = new Intent(context, providerClass);
		onClickIntent.setAction(CLICK_ACTION);
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Make the intent unique per widget so it is not reused.
		onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// Request code 0 is shared, but the per-widget data URI set above keeps each widget's
		// click template distinct.
		PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(
				context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setPendingIntentTemplate(widgetListviewId, onClickPendingIntent);

		// The post intent carries no widget id, so all widgets of a provider class share one post
		// PendingIntent.
		Intent postIntent = new Intent(context, providerClass);
		postIntent.setAction(POST_ACTION);
		PendingIntent postPendingIntent = PendingIntent.getBroadcast(
				context, 0, postIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.post_button, postPendingIntent);

		Intent refreshIntent = new Intent(context, providerClass);		
		// The refresh button sends SYNC when a sync action exists, else REFRESH; onReceive here
		// has no SYNC branch, so SYNC only reaches the superclass.
		refreshIntent.setAction(SYNC_ACTION == null? REFRESH_ACTION: SYNC_ACTION);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
				context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

		Intent menuIntent = new Intent(context, providerClass);
		// Pro widgets open the menu, others the settings; using the widget id as request code
		// gives each widget its own menu PendingIntent carrying its own id.
		menuIntent.setAction(hasProFeature? MENU_ACTION: SETTING_ACTION);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		PendingIntent menuPendingIntent = PendingIntent.getBroadcast(
				context, appWidgetId, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.menu_button, menuPendingIntent);
		Intent topIntent = new Intent(context, providerClass);
		topIntent.setAction(GOTO_TOP_ACTION);
		topIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		PendingIntent topPendingIntent = PendingIntent.getBroadcast(
				context, 0, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.goto_top_button, topPendingIntent);
		// The header opens the app package named in preferences; when that package has no launch
		// intent, the header gets no click action. The type ordinal is the request code, so there
		// is one launch PendingIntent per widget type.
		PackageManager packageManager = context.getPackageManager();
		Intent intentApp =
				packageManager.getLaunchIntentForPackage(
						Preferences.getWidgetAppVal(context, mWidgetType));

		if (intentApp != null) {
			intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, mWidgetType.ordinal(), intentApp, PendingIntent.FLAG_UPDATE_CURRENT);

			rv.setOnClickPendingIntent(R.id.header_app, pendingIntent);

		}

		rv.setEmptyView(widgetListviewId, emptyViewId);
		rv.setTextViewText(R.id.header_text, Preferences.getAppTitleVal(context, mWidgetType));
		rv.setRemoteAdapter(appWidgetId, widgetListviewId, intent);

		// This only ever shows the refresh button; when false, the layout's own visibility is left
		// as it is.
		if (includeRefreshButton) {
			rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		}
		// Clears the type's loading flag each time the views are rebuilt, so a rebuilt widget
		// starts without the spinner.
		Preferences.setLoading(context, mWidgetType, false); //init loading flag
		return rv;
	}
	/**
	 * Uses the widget id as request code so each widget's settings PendingIntent keeps its own id
	 * extra instead of being overwritten by another widget's.
	 */
	protected PendingIntent getSettingPendingIntent(
			Context context,
			Class<?> providerClass,
			int appWidgetId
			) {
		Intent settingIntent = new Intent(context, providerClass);
		settingIntent.setAction(SETTING_ACTION);
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return PendingIntent.getBroadcast(context, appWidgetId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	@SuppressLint("NewApi")
	protected void notifyAppWidgetViewDataChanged(Context context, int[] appWidgetIds, int viewID) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.notifyAppWidgetViewDataChanged(appWidgetIds, viewID);
	}
	/**
	 * Invalidates the list of every widget of this type, using the layout id from Preferences as
	 * the collection view id.
	 */
	protected void notifyAppWidgetViewDataChanged(Context context) {
		notifyAppWidgetViewDataChanged(context, Settings.getAllWidgetProviderIds(context, mWidgetType), Preferences.getWidgetLayout(context, mWidgetType));
	}
	//load spinner 
	private void onLoadSpinner(Context context) { 
		//get loading flag
		boolean isLoading = Preferences.getLoadingVal(context, mWidgetType);
		// A partial update on all widgets of the type shows or hides the spinner from the stored
		// loading flag and leaves other views untouched; once loading is off and auto-hide of read
		// items is on, it also restores the last read scroll position.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_core_layout);		
		remoteViews.setViewVisibility(R.id.loading_spinner, (isLoading ? View.VISIBLE: View.GONE)); 
		if (!isLoading && Settings.getAutoHideReadItemVal(context)) {
			int widgetListviewId = Preferences.getWidgetLayout(context, mWidgetType);
			remoteViews.setScrollPosition(widgetListviewId, Settings.getLastReadPosition(context, mWidgetType));
		}
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.partiallyUpdateAppWidget(Settings.getAllWidgetProviderIds(context, mWidgetType), remoteViews); 
	}
	private void moveToLastPosotion(Context context, int position) { 
		// Scrolls every widget of this type to position through a partial update; the GOTO_TOP
		// action passes 0.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_core_layout);
		int widgetListviewId = Preferences.getWidgetLayout(context, mWidgetType);
		remoteViews.setScrollPosition(widgetListviewId, position);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.partiallyUpdateAppWidget(Settings.getAllWidgetProviderIds(context, mWidgetType), remoteViews); 
	}
}

/*
 * Holds the images a widget theme uses, as resource URIs and drawable ids that subclasses fill in.
 * A theme is applied by saving its name as the widget type's external-theme preference and then
 * resetting that widget.
 */
package com.evvilin.core.Theme;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.util.Utils;

public class Theme {
	public Uri RefreshButton;
	public Uri PostButton;
	public Uri MenuButton;
	public Uri AddButton;
	public Uri PrevButton;
	public Uri NextButton;
	public Uri WidgetHeader;
	public Uri WidgetFooter;
	public Uri WidgetBackground;
	public int AgandarButton;
	public int CalendarButton;
	public int WidgetHeaderIcon;
	public int GotoTopButton;
	/**
	 * applyTheme saves this name, so a subclass must set it before applyTheme is called.
	 */
	protected String mTheme;

	public void setImageViewUri(RemoteViews rv, int viewId, Uri uri) {
		rv.setImageViewUri(viewId, uri);
	}

	public void setImageViewResource(RemoteViews rv, int viewId, int resId) {
		rv.setImageViewResource(viewId, resId);
	}

	public void applyTheme(Context context, WidgetType widgetType) {
		Preferences.setPref(context, Preferences.getExtThemeKey(widgetType), mTheme);
		Utils.resetWidget(context, widgetType);
	}
}

/*
 * Builds a theme whose header, footer, background and button images come from drawables of a theme
 * package, addressed by resource URIs. The agenda, calendar, go-to-top and header icons are
 * instead fixed drawable ids of this app. The darkIcon flag picks the icon variant, and the main
 * widget type picks the header icon.
 */
package com.evvilin.core.Theme;

import android.content.Context;
import android.net.Uri;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Settings;

public class WizzTheme extends Theme {
	private final String mPackage;

	public WizzTheme(Context context, String theme, WidgetType widgetType, boolean darkIcon) {
		mTheme = theme;
		// The default theme name maps to this app's own package; any other name is itself used as
		// the package holding the drawables.
		mPackage = theme.equals(Preferences.DEFAULT_EXT_THEME) ? context.getPackageName() : theme;
		// When darkIcon is true, names ending in _light are used (for example
		// ic_action_refresh_light); when it is false, names ending in _dark are used.
		String v = darkIcon ? "_light" : "_dark";
		RefreshButton = getUri("ic_action_refresh" + v);
		PostButton = getUri("ic_action_chat" + v);
		MenuButton = getUri("ic_menu_menu" + v);
		AddButton = getUri("ic_action_new" + v);
		PrevButton = getUri("ic_prev" + v);
		NextButton = getUri("ic_next" + v);
		// These three images have no light or dark variant.
		WidgetHeader = getUri("widget_header");
		WidgetFooter = getUri("widget_footer");
		WidgetBackground = getUri("widget_background");
		AgandarButton = darkIcon ? R.drawable.ic_menu_agenda_light : R.drawable.ic_menu_agenda_dark;
		CalendarButton = darkIcon ? R.drawable.ic_menu_calendar_light : R.drawable.ic_menu_calendar_dark;
		GotoTopButton = darkIcon ? R.drawable.ic_menu_goto_top_light : R.drawable.ic_menu_goto_top_dark;
		int[] icon;
		// Each case lists the dark drawable first and the light one second, and any widget type
		// not listed falls back to the agenda icons.
		switch (Settings.getMainWidgetType(widgetType)) {
			case FACEBOOK:
				icon = new int[] {R.drawable.ic_menu_facebook_dark, R.drawable.ic_menu_facebook_light};
				break;
			case TWITTER:
				icon = new int[] {R.drawable.ic_menu_twitter_dark, R.drawable.ic_menu_twitter_light};
				break;
			case TIMELINE:
				icon = new int[] {R.drawable.ic_menu_timeline_dark, R.drawable.ic_menu_timeline_light};
				break;
			case MESSAGE:
				icon = new int[] {R.drawable.ic_menu_message_dark, R.drawable.ic_menu_message_light};
				break;
			case CALENDAR:
				icon = new int[] {R.drawable.ic_menu_calendar_dark, R.drawable.ic_menu_calendar_light};
				break;
			case CALENDAR_MONTH:
				icon = new int[] {R.drawable.ic_menu_today_dark, R.drawable.ic_menu_today_light};
				break;
			default:
				icon = new int[] {R.drawable.ic_menu_agenda_dark, R.drawable.ic_menu_agenda_light};
				break;
		}
		// As with the buttons above, darkIcon true takes index 1, the _light drawable.
		WidgetHeaderIcon = icon[darkIcon ? 1 : 0];
	}

	private Uri getUri(String name) {
		return Uri.parse("android.resource://" + mPackage + "/drawable/" + name);
	}
}

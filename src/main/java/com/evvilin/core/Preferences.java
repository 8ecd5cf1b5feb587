/*
 * Provides static helpers that read and write the app's default SharedPreferences, with typed
 * wrappers for individual widget settings. Most per-widget keys are templates from the nested Key
 * interface whose %d placeholder is filled with the WidgetType ordinal by getPreferences, so each
 * widget type keeps its own copy of a setting. Getters supply per-setting defaults, and several
 * swallow read or parse exceptions and fall back to them. A few helpers go beyond plain reads:
 * they apply highlight backgrounds to RemoteViews, size TextViews, or keep small state such as a
 * paging counter and a read-once reset flag.
 */
package com.evvilin.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;

public class Preferences {

	/**
	 * Returned by getExtThemeVal when no external theme has been stored for a widget type.
	 */
	public static final String DEFAULT_EXT_THEME = "Theme.Default";
	public static final String MORE_EXT_THEME = "More.Theme";

	/**
	 * Matches the "0" default that getGroupID parses, so an unset group preference yields this
	 * value.
	 */
	public static final long GROUP_ALLCONTACTS = 0;
	public static final long GROUP_STARRED = -2;

	/**
	 * Each setter and clearPref opens its own editor and calls commit(), which writes
	 * synchronously and whose boolean result is ignored here, so every call is a separate disk
	 * write.
	 */
	public static void clearPref(Context context, String pref) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(pref);
		editor.commit();
	}

	public static void setPref(Context context, String pref, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(pref, value);
		editor.commit();
	}

	public static void setPref(Context context, String pref, boolean value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(pref, value);
		editor.commit();
	}

	public static void setPref(Context context, String pref, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(pref, value);
		editor.commit();
	}

	public static void setPref(Context context, String pref, long value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(pref, value);
		editor.commit();
	}

	/**
	 * Any exception from the read, such as a ClassCastException when the key holds a non-long
	 * value, is swallowed and def is returned instead. The result is boxed, but it is never null
	 * because it starts as def.
	 */
	public static Long getLong(Context context, String pref, long def) {
		Long val = def;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			preferences.getLong(pref, def);
			val = preferences.getLong(pref, def);
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Same fallback rule as getLong: a missing key or a value of another type both produce def.
	 */
	public static int getInt(Context context, String pref, int def) {
		int val = def;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			val = preferences.getInt(pref, def);
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Unlike getInt and getString, neither getBoolean overload catches exceptions, so a key stored
	 * with a non-boolean type throws ClassCastException to the caller.
	 */
	public static boolean getBoolean(Context context, String pref) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(pref, false);
	}

	public static boolean getBoolean(Context context, String pref, boolean def) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(pref, def);
	}

	/**
	 * Catches read failures and returns def. For example, if key was stored with putInt, the
	 * ClassCastException is swallowed and def comes back.
	 */
	public static String getString(Context context, String key, String def) {
		String str = def;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			str = preferences.getString(key, def);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Expands a key template with the widget type's ordinal. For example, "PREF_THEME_%d" for a
	 * type with ordinal 3 becomes "PREF_THEME_3". A template without %d comes back unchanged,
	 * because String.format ignores extra arguments. Stored keys depend on enum order, so
	 * reordering WidgetType points each type at another type's stored values.
	 */
	public static String getPreferences(String pref, WidgetType widgetType) {
		return String.format(pref, widgetType.ordinal());
	}

	public static String getThemeKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_THEME, widgetType);
	}

	public static String getThemeVal(Context context, WidgetType widgetType) {
		return getString(context, getThemeKey(widgetType), "Holo");
	}

	public static String getBookmarkSort(Context context) {
		return getString(context, Preferences.Key.PREF_BOOKMARK_SORT, "M");
	}

	public static String getCustomThemeKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_CUSTOM_THEME, widgetType);
	}

	public static boolean getCustomThemeVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getCustomThemeKey(widgetType));
	}

	public static String getExtThemeKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_EXT_THEME, widgetType);
	}

	public static String getExtThemeVal(Context context, WidgetType widgetType) {
		return getString(context, getExtThemeKey(widgetType), DEFAULT_EXT_THEME);
	}

	public static String getShowHeaderKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_SHOW_WIDGET_HEADER, widgetType);
	}

	public static boolean getShowHeaderVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getShowHeaderKey(widgetType), true);
	}

	/**
	 * Reads the per-widget dialog flag, which defaults to false when it has never been set.
	 */
	public static boolean IsShowDialog(Context context, WidgetType widgetType) {
		String key = getPreferences(Key.PREF_SHOW_DIALOG, widgetType);
		return getBoolean(context, key, false);
	}

	public static boolean getShowWeekNumber(Context context) {
		return getBoolean(context, Key.PREF_SHOW_WEEK_NUMBER, true);
	}

	public static String getDateOnTopKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_DATE_ON_TOP, widgetType);
	}

	public static boolean getDateOnTopVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getDateOnTopKey(widgetType));
	}

	public static String getWidgetAppKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_APP, widgetType);
	}

	/**
	 * Picks a default package name per widget type, and a stored per-widget value always overrides
	 * it. The if statements are not chained, but each tests a distinct enum constant, so at most
	 * one assignment runs. Types not listed fall back to an empty string.
	 */
	public static String getWidgetAppVal(Context context, WidgetType widgetType) {
		String appVal = "";
		if (widgetType == WidgetType.FACEBOOK)
			appVal = "com.facebook.katana";
		if (widgetType == WidgetType.TWITTER)
			appVal = "com.twitter.android";
		if (widgetType == WidgetType.CALENDAR)
			appVal = "com.google.android.calendar";
		if (widgetType == WidgetType.CALENDAR_MONTH)
			appVal = "com.google.android.calendar";
		if (widgetType == WidgetType.AGENDA)
			appVal = "com.google.android.calendar";
		if (widgetType == WidgetType.CONTACT)
			appVal = "com.android.contacts";
		if (widgetType == WidgetType.MESSAGE)
			appVal = "com.android.mms";
		if (widgetType == WidgetType.BOOKMARK)
			appVal = "com.android.browser";
		if (widgetType == WidgetType.GOOGLEREADER)
			appVal = "com.google.android.apps.reader";
		return getString(context, getWidgetAppKey(widgetType), appVal);
	}

	/**
	 * Records the current time minus 5 * 1000 ms. For example, at 1,000,000 ms it stores 995,000.
	 * Use the overload below to store an exact value.
	 */
	public static void setLastSync(Context context, WidgetType widgetType) {
		setPref(context, getPreferences(Preferences.Key.PREF_LAST_SYNC, widgetType),
				System.currentTimeMillis() - 5 * 1000);
	}

	public static void setLastSync(Context context, WidgetType widgetType, long val) {
		setPref(context, getPreferences(Preferences.Key.PREF_LAST_SYNC, widgetType), val);
	}

	/**
	 * A widget type that has never synced returns 0.
	 */
	public static long getLastSync(Context context, WidgetType widgetType) {
		return getLong(context, getPreferences(Preferences.Key.PREF_LAST_SYNC, widgetType), 0);
	}

	public static String getUpdateIntervalKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_UPDATE_INTERVAL, widgetType);
	}

	/**
	 * The interval is stored as a string, so it is parsed here. A missing key gives "60", and an
	 * unparsable stored string is caught and also gives 60.
	 */
	public static int getUpdateInterval(Context context, WidgetType widgetType) {
		int result = 60;
		try {
			result = Integer.valueOf(getString(context, getUpdateIntervalKey(widgetType), "60"));
		} catch (Exception e) {
		}
		return result;
	}

	public static String getMaxLoadKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_MAX_LOAD_ITEM, widgetType);
	}

	/**
	 * There is no try block, so a stored value that is not an integer raises NumberFormatException
	 * from Integer.valueOf. The default "50" applies only when the key is absent.
	 */
	public static int getMaxLoadVal(Context context, WidgetType widgetType) {
		return Integer.valueOf(getString(context, getMaxLoadKey(widgetType), "50"));
	}

	public static String getItemLimitKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_ITEM_LIMIT, widgetType);
	}

	/**
	 * Same parse-with-fallback pattern as getUpdateInterval. Both a missing key and an unparsable
	 * value yield 100.
	 */
	public static int getItemLimitVal(Context context, WidgetType widgetType) {
		int result = 100;
		try {
			result = Integer.valueOf(getString(context, getItemLimitKey(widgetType), "100"));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Here defaultVal is passed through as a string default and parsed without a catch, so a
	 * non-numeric stored value throws instead of returning defaultVal.
	 */
	public static int getItemLimitVal(Context context, WidgetType widgetType, int defaultVal) {
		return Integer.valueOf(getString(context, getItemLimitKey(widgetType), String.valueOf(defaultVal)));
	}

	public static String getCustomThemeColorKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_CUSTOM_THEME_COLOR, widgetType);
	}

	public static int getCustomThemeColorVal(Context context, WidgetType widgetType) {
		return getInt(context, getCustomThemeColorKey(widgetType), Color.CYAN);
	}

	public static boolean getEnableFragmentPager(Context context) {
		return getBoolean(context, "PREF_FRAGMENT_PAGER", false);
	}

	public static boolean getAutoHideReadItemVal(Context context) {
		return getBoolean(context, Preferences.Key.PREF_AUTO_HIDE_READ, false);
	}

	public static boolean getScrollToLastPosition(Context context) {
		return getBoolean(context, Preferences.Key.PREF_AUTO_SCROLL, false);
	}

	/**
	 * The font and background color getters below all store ARGB ints under per-widget keys. Some
	 * defaults are fixed Color constants; others come from app color resources, which are resolved
	 * on every call.
	 */
	public static int getCustomHeaderFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_HEADER_FONT_COLOR, widgetType), Color.WHITE);
	}

	public static int getCustomDateFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_DATE_FONT_COLOR, widgetType),
				context.getResources().getColor(R.color.post_date_color));
	}

	public static int getCustomLikeFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_LIKE_FONT_COLOR, widgetType),
				context.getResources().getColor(R.color.dark_blue));
	}

	public static int getCustomNameFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_NAME_FONT_COLOR, widgetType), Color.WHITE);
	}

	public static int getCustomContentHeaderBGColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_CONTENT_HEADER_BG_COLOR, widgetType),
				context.getResources().getColor(R.color.widget_content_header_bg));
	}

	public static int getCustomContentFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_CONTENT_FONT_COLOR, widgetType), Color.WHITE);
	}

	public static int getCustomHeadLineFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_HEADLINE_FONT_COLOR, widgetType), Color.WHITE);
	}

	public static int getCustomSubscriptionFontColor(Context context, WidgetType widgetType) {
		return getInt(context, getPreferences(Key.PREF_SUBSCRIPTION_FONT_COLOR, widgetType), Color.WHITE);
	}

	/**
	 * The caller supplies a key template that is expanded with the widget ordinal. The overload
	 * below uses the key exactly as given.
	 */
	public static int getCustomFontColor(Context context, String key, WidgetType widgetType, int defaultColor) {
		return getInt(context, getPreferences(key, widgetType), defaultColor);
	}

	public static int getCustomFontColor(Context context, String key, int defaultColor) {
		return getInt(context, key, defaultColor);
	}

	public static boolean getEnableNativeApp(Context context, WidgetType widgetType) {
		return getBoolean(context, getPreferences(Key.PREF_ENABLE_NATIVE_APP, widgetType));
	}

	public static boolean getHideAllDayDateTime(Context context) {
		return getBoolean(context, Key.HIDE_ALL_DAY.toString());
	}

	public static boolean getShowAllCalendar(Context context) {
		return getBoolean(context, Preferences.Key.PREF_SHOW_ALL_CALENDAR.toString());
	}

	public static boolean getTimeFormatVal(Context context) {
		return getBoolean(context, Key.PREF_TIME_FORMAT.toString());
	}

	public static String getFontSizeKey(WidgetType widgetType) {
		return Preferences.getPreferences(Preferences.Key.PREF_FONT_SIZE, widgetType);
	}

	/**
	 * Parses the stored font size string. A missing or unparsable value gives 4, and setFontSize
	 * uses the same "4" default.
	 */
	public static int getFontSizeVal(Context context, WidgetType widgetType) {
		int result = 4;
		try {
			result = Integer.valueOf(getString(context, getFontSizeKey(widgetType), "4"));
		} catch (Exception e) {
		}
		return result;
	}

	public static String getAppTitleKey(WidgetType widgetType) {
		return Preferences.getPreferences(Preferences.Key.PREF_APP_TITLE, widgetType);
	}

	/**
	 * The same default-per-type pattern as getWidgetAppVal, but written as an else-if chain. Types
	 * not listed default to an empty title unless one was stored.
	 */
	public static String getAppTitleVal(Context context, WidgetType widgetType) {
		String defaultTitle = "";
		if (widgetType == WidgetType.FACEBOOK) {
			defaultTitle = "Facebook";
		} else if (widgetType == WidgetType.TWITTER) {
			defaultTitle = "Twitter";
		} else if (widgetType == WidgetType.AGENDA) {
			defaultTitle = "Agenda";
		} else if (widgetType == WidgetType.MESSAGE) {
			defaultTitle = "Message";
		} else if (widgetType == WidgetType.CALENDAR) {
			defaultTitle = "Calendar";
		} else if (widgetType == WidgetType.TIMELINE) {
			defaultTitle = "TimeLine";
		} else if (widgetType == WidgetType.GOOGLEREADER) {
			defaultTitle = "Reader";
		} else if (widgetType == WidgetType.WIZZ) {
			defaultTitle = "Wizz";
		}
		return getString(context, getAppTitleKey(widgetType), defaultTitle);
	}

	public static String gethighlightColorKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_HIGHLIGHT_COLOR, widgetType);
	}

	public static String gethighlightColorVal(Context context, WidgetType widgetType) {
		return getString(context, gethighlightColorKey(widgetType), "Blue");
	}

	public static String getDataTypeKey(WidgetType widgetType) {
		// The %d index comes from Settings.getMainWidgetType(widgetType) rather than from
		// widgetType itself. Every widget type mapped to the same result therefore reads and
		// writes one shared data-type value.
		return getPreferences(Key.PREF_DATA, Settings.getMainWidgetType(widgetType));
	}

	public static void setDataType(Context context, WidgetType widgetType, String val) {
		setPref(context, getDataTypeKey(widgetType), val);
	}

	public static String getDataType(Context context, WidgetType widgetType, String defaultVal) {
		return getString(context, getDataTypeKey(widgetType), defaultVal);
	}

	public static String getBGColorKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_BG_COLOR, widgetType);
	}

	/**
	 * getStackBGColorVal and getBGColorVal read the same key and differ only in the default used
	 * when it is unset. Both defaults are black: alpha 0xdd (221 of 255) here and 0x55 (85 of 255)
	 * below.
	 */
	public static int getStackBGColorVal(Context context, WidgetType widgetType) {
		return getInt(context, getBGColorKey(widgetType), Color.parseColor("#dd000000"));
	}

	public static int getBGColorVal(Context context, WidgetType widgetType) {
		return getInt(context, getBGColorKey(widgetType), Color.parseColor("#55000000"));
	}

	/**
	 * Adds the stored size offset to val before setting the text size. For example, val 12 with
	 * the stored default "4" gives 16. The parse has no catch, and view must be a TextView or the
	 * cast throws.
	 */
	public static void setFontSize(Context context, WidgetType widgetType, View view, int val) {
		String value = getString(context, getFontSizeKey(widgetType), "4");
		((TextView) view).setTextSize(val + Integer.valueOf(value));
	}

	/**
	 * Parses the group id as a long with the default "0". A stored value that is not numeric
	 * throws NumberFormatException from Long.parseLong.
	 */
	public static long getGroupID(Context context) {
		return Long.parseLong(getString(context, Preferences.Key.PREF_GROUP_ID.toString(), "0"));
	}

	public static String getTextPositionKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_THUMBNAIL_TEXT_POSITION, widgetType);
	}

	public static boolean getTextPositionVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getTextPositionKey(widgetType));
	}

	public static String getDarkIconKey(WidgetType widgetType) {
		return getPreferences(Key.PREF_DARK_ICON, widgetType);
	}

	public static boolean getDarkIconVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getDarkIconKey(widgetType));
	}

	public static boolean getShowLastRefreshTimeVal(Context context) {
		return getBoolean(context, Preferences.Key.PREF_SHOW_LAST_REFRESH_TIME.toString());
	}

	public static boolean getGotoTopButton(Context context) {
		return getBoolean(context, Preferences.Key.PREF_SHOW_GO_TO_TOP.toString());
	}

	public static boolean getShowTodayTomorrow(Context context) {
		return getBoolean(context, Key.PREF_TODAY_TOMORROW, false);
	}

	public static boolean getShowLocation(Context context) {
		return getBoolean(context, Preferences.Key.PREF_SHOW_LOCATION, false);
	}

	public static boolean getShowEmptyDays(Context context) {
		return getBoolean(context, Key.PREF_INCLUDE_EMPTY_DAY, false);
	}

	public static boolean getIsRoundCorner(Context context) {
		return getBoolean(context, Key.PREF_IS_ROUND_CORNER, false);
	}

	/**
	 * The stored preference is a hide flag, so the result is inverted. An unset key reads false,
	 * which means profile pictures are shown.
	 */
	public static boolean getShowProfilePicVal(Context context) {
		return !getBoolean(context, Preferences.Key.PREF_HIDE_PROFILE_PIC, false);
	}

	public static boolean getShowColorBox(Context context) {
		return getBoolean(context, Key.PREF_SHOW_COLOR_BOX, true);
	}

	public static boolean getShowOnlyUnread(Context context) {
		return false;
	}

	public static boolean getHasPhoneNumber(Context context) {
		return getBoolean(context, Key.PREF_HAS_PHONE_NUMBER, false);
	}

	public static boolean getItemBG(Context context) {
		return getBoolean(context, Key.RREF_ITEM_BG, false);
	}

	public static boolean getSmsThread(Context context) {
		return getBoolean(context, Key.PREF_SMS_THREAD.toString(), false);
	}

	public static boolean getStartWeekMonday(Context context) {
		return getBoolean(context, Key.PREF_START_WEEK_MONDAY.toString(), false);
	}

	public static boolean getIncludeMessageInTimeLine(Context context) {
		return getBoolean(context, Key.PREF_INCLUDE_MESSAGE.toString(), false);
	}

	/**
	 * The loading, load-more, reset-position and paging flags use literal key templates rather
	 * than constants in Key, expanded per widget type in the same way.
	 */
	public static boolean getLoadingVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getPreferences("LOADING_%d", widgetType));
	}

	public static void setLoading(Context context, WidgetType widgetType, boolean val) {
		setPref(context, getPreferences("LOADING_%d", widgetType), val);
	}

	/**
	 * This is a read-once flag. Whatever value was stored is returned, and the key is then
	 * overwritten with false, so a true value is seen by only one caller.
	 */
	public static boolean getResetPosition(Context context, WidgetType widgetType) {
		boolean result = getBoolean(context, getPreferences("ResetPosition_%d", widgetType));
		// reset to false after read it
		setPref(context, getPreferences("ResetPosition_%d", widgetType), false);
		return result;
	}

	public static void setResetPosition(Context context, WidgetType widgetType) {
 
	}

	public static boolean getLoadMoreVal(Context context, WidgetType widgetType) {
		return getBoolean(context, getPreferences("LOADMORE_%d", widgetType));
	}

	public static void setLoadMore(Context context, WidgetType widgetType, boolean val) {
		setPref(context, getPreferences("LOADMORE_%d", widgetType), val);
	}

	/**
	 * A page counter that starts at 1 when unset.
	 */
	public static int getPaggingVal(Context context, WidgetType widgetType) {
		String pref = getPreferences("PAGGING_%d", widgetType);
		return getInt(context, pref, 1);
	}

	/**
	 * Reads, increments and writes the counter as separate steps with no locking. For example, 1
	 * becomes 2 and then 3 on successive calls.
	 */
	public static void setPaggingMoveNext(Context context, WidgetType widgetType) {
		int paging = getPaggingVal(context, widgetType);
		paging++;
		setPref(context, getPreferences("PAGGING_%d", widgetType), paging);
	}

	/**
	 * Does not decrement. It always resets the counter to 1, so from page 3 one call returns to
	 * page 1.
	 */
	public static void setPaggingMovePrev(Context context, WidgetType widgetType) {
		setPref(context, getPreferences("PAGGING_%d", widgetType), 1);
	}

	public static boolean getFitItemScreen(Context context, WidgetType widgetType) {
		return true;
	}

	/**
	 * Maps the stored highlight name to a drawable and sets it as the background resource of view
	 * id through RemoteViews. Matching is exact and case-sensitive. An unrecognized name sets
	 * nothing, so the view keeps whatever background was applied earlier.
	 */
	public static void applyHighlight(Context context, RemoteViews rv, int id, WidgetType widgetType) {
		String bg = gethighlightColorVal(context, widgetType);
		if (bg.equals("Blue"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_blue);
		else if (bg.equals("Green"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_green);
		else if (bg.equals("Pink"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_pink);
		else if (bg.equals("Cyan"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_cyan);
		else if (bg.equals("Red"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_red);
		else if (bg.equals("Yellow"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_yellow);
		else if (bg.equals("Orange"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_orange);
		else if (bg.equals("White"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_white);
		else if (bg.equals("Black"))
			rv.setInt(id, "setBackgroundResource", R.drawable.listview_highlight_black);

	}

	/**
	 * When d1 equals d2, the view gets the today color from the global key "PREF_CAL_TODAY_COLOR",
	 * which has no per-widget suffix, with a color resource as fallback. Otherwise the background
	 * color is cleared to 0 (fully transparent) and the highlight drawable is applied. RemoteViews
	 * replays actions in order, so the drawable set afterwards takes effect over the cleared
	 * color.
	 */
	public static void applyHighlight(Context context, RemoteViews rv, int id, WidgetType widgetType, long d1, long d2) {
		if (d1 == d2)
			rv.setInt(id, "setBackgroundColor", getCustomFontColor(context, "PREF_CAL_TODAY_COLOR", context
					.getResources().getColor(R.color.widget_today_color)));
		else {
			rv.setInt(id, "setBackgroundColor", 0);
			applyHighlight(context, rv, id, widgetType);
		}
	}

	/**
	 * A true dark-icon value returns R.id.widget_listview_light, and false returns
	 * R.id.widget_listview_dark.
	 */
	public static int getWidgetLayout(Context context, WidgetType widgetType) {
		boolean dark = getDarkIconVal(context, widgetType);
		if (dark)
			return R.id.widget_listview_light;
		else
			return R.id.widget_listview_dark;
	}

	/**
	 * Preference keys
	 */
	public interface Key {
		/**
		 * Constants with a %d placeholder are templates that must pass through getPreferences
		 * before use, while the rest are used as literal keys. Passing a template directly would
		 * store a key containing a literal %d.
		 */
		public static final String LOGIN = "LOGIN";

		public static final String BUY = "BUY";
		public static final String SAVE = "SAVE";
		public static final String PRO = "PRO";
		public static final String VERIFY_GOOGLEPLAY_UNLOCKED_PAYLOAD = "VERIFY_GOOGLEPLAY_UNLOCKED_PAYLOAD";
		public static final String VERIFY_UNLOCKED = "VERIFY_UNLOCKED";
		public static final String CLEARCACHE = "CLEARCACHE";
		public static final String REPORT = "REPORT";
		public static final String BUG_REPORT = "BUG_REPORT";

		// Advanced theme
		public static final String ADVANCED_THEME = "ADVANCED_THEME";
		public static final String RESTORE_THEME = "RESTORE_THEME";
		public static final String BACKUP_THEME = "BACKUP_THEME";
		public static final String SHARE_THEME = "SHARE_THEME";

		public static final String ADVANCED_SETTINGS = "ADVANCED_SETTINGS";
		public static final String ABOUT = "ABOUT";
		public static final String OPENSOURCE = "OPENSOURCE";

		public static final String PREF_HAS_PHONE_NUMBER = "PREF_HAS_PHONE_NUMBER";
		/**
		 * The first of the per-widget templates. Each one is expanded with a WidgetType ordinal,
		 * so one constant stands for a separate stored value per widget type.
		 */
		public static final String PREF_ICS_STYLE = "PREF_ICS_STYLE_%d";
		public static final String PREF_CUSTOM_THEME_COLOR = "PREF_CUSTOM_THEME_COLOR_%d";
		public static final String PREF_AUTO_SCROLL = "PREF_AUTO_SCROLL";
		public static final String PREF_AUTO_HIDE_READ = "PREF_AUTO_HIDE_READ";
		public static final String PREF_SHOW_LOCATION = "PREF_SHOW_LOCATION";
		public static final String PREF_NOTIFICATION_ENABLE = "PREF_NOTIFICATION_ENABLE";
		public static final String PREF_MESSAGE_NEW_API = "PREF_MESSAGE_NEW_API";
		public static final String PREF_NAME_FONT_COLOR = "PREF_NAME_FONT_COLOR_%d";
		public static final String PREF_HEADER_FONT_COLOR = "PREF_HEADER_FONT_COLOR_%d";
		public static final String PREF_HEADLINE_FONT_COLOR = "PREF_HEADLINE_FONT_COLOR_%d";
		public static final String PREF_SUBSCRIPTION_FONT_COLOR = "PREF_SUBSCRIPTION_FONT_COLOR_%d";
		public static final String PREF_DATE_FONT_COLOR = "PREF_DATE_FONT_COLOR_%d";
		public static final String PREF_LIKE_FONT_COLOR = "PREF_LIKE_FONT_COLOR_%d";
		public static final String PREF_CONTENT_FONT_COLOR = "PREF_CONTENT_FONT_COLOR_%d";
		public static final String PREF_DAY_FONT_COLOR = "PREF_DAY_FONT_COLOR_%d";
		public static final String PREF_CONTENT_HEADER_BG_COLOR = "PREF_CONTENT_HEADER_BG_COLOR_%d";

		public static final String PREF_BG_COLOR = "PREF_BG_COLOR_%d";
		public static final String PREF_ENABLE_NATIVE_APP = "PREF_ENABLE_NATIVE_APP_%d";
		public static final String PREF_CUSTOM_BG_ENABLE = "PREF_CUSTOM_BG_ENABLE_%d";
		public static final String PREF_SHOW_DIALOG = "PREF_SHOW_DIALOG_%d";
		public static final String PREF_THUMBNAIL_TEXT_POSITION = "PREF_THUMBNAIL_POSITION_%d";
		public static final String PREF_DARK_ICON = "PREF_DARK_ICON_%d";
		public static final String PREF_DATA = "PREF_DATA_%d";
		public static final String PREF_HIDE_PROFILE_PIC = "PREF_HIDE_PROFILE_PIC";
		public static final String PREF_INCLUDE_MESSAGE = "PREF_INCLUDE_MESSAGE";
		public static final String PREF_GROUP_ID = "PREF_GROUP_ID";
		public static final String HIDE_ALL_DAY = "HIDE_ALL_DAY";
		public static final String PREF_SHOW_ALL_CALENDAR = "PREF_SHOW_ALL_CALENDAR";

		public static final String PREF_TODAY_TOMORROW = "PREF_TODAY_TOMORROW";
		public static final String PREF_INCLUDE_EMPTY_DAY = "PREF_INCLUDE_EMPTY_DAY";
		public static final String PREF_UNREAD = "PREF_UNREAD";
		public static final String PREF_ITEM_LIMIT = "PREF_ITEM_LIMIT_%d";
		public static final String PREF_LAST_SYNC = "PREF_LAST_SYNC_%d";
		public static final String PREF_MAX_LOAD_ITEM = "PREF_MAX_LOAD_ITEM_%d";
		public static final String PREF_APP_TITLE = "PREF_APP_TITLE_%d";
		public static final String PREF_SHOW_WEEK_NUMBER = "PREF_SHOW_WEEK_NUMBER";
		public static final String PREF_DATE_ON_TOP = "PREF_DATE_ON_TOP_%d";
		public static final String PREF_CUSTOM_THEME = "PREF_CUSTOM_THEME_%d";
		public static final String PREF_THEME = "PREF_THEME_%d";
		public static final String PREF_EXT_THEME = "PREF_EXT_THEME_%d";
		public static final String PREF_SHOW_WIDGET_HEADER = "PREF_SHOW_WIDGET_HEADER_%d";
		public static final String PREF_UPDATE_INTERVAL = "PREF_UPDATE_INTERVAL_%d";
		public static final String PREF_TIME_FORMAT = "PREF_TIME_FORMAT";
		public static final String PREF_START_WEEK_MONDAY = "PREF_START_WEEK_MONDAY";
		public static final String PREF_IS_ROUND_CORNER = "PREF_IS_ROUND_CORNER";

		public static final String PREF_SHOW_COLOR_BOX = "PREF_SHOW_COLOR_BOX";
		public static final String PREF_SMS_THREAD = "PREF_SMS_THREAD";

		public static final String PREF_SHOW_FAVICON = "PREF_SHOW_FAVICON_%d";
		public static final String PREF_FONT_SIZE = "PREF_FONT_SIZE_%d";
		public static final String PREF_HIGHLIGHT_COLOR = "PREF_HIGHLIGHT_COLOR_%d";
		public static final String PREF_PHOTO_SIZE = "PREF_PHOTO_SIZE_%d";
		public static final String PREF_BOOKMARK_SORT = "PREF_BOOKMARK_SORT";

		public static final String PREF_APP = "PREF_APP_%d";
		public static final String PREF_SHOW_GO_TO_TOP = "PREF_SHOW_GO_TO_TOP";
		public static final String PREF_SHOW_LAST_REFRESH_TIME = "PREF_SHOW_LAST_REFRESH_TIME";

		/**
		 * The stored key is the literal string "RREF_ITEM_BG", which getItemBG reads. Changing the
		 * spelling would orphan values already saved under it.
		 */
		public static final String RREF_ITEM_BG = "RREF_ITEM_BG";

		public static final String PREF_LASTEST_POSITION = "PREF_LASTEST_POSITION_%d";
		public static final String PREF_FIX = "PREF_FIX";

		/**
		 * The stored template is "FORCE_REFRESH_PROFILE_%d", which does not match the constant's
		 * name, so existing data is keyed by the string value and not by the name.
		 */
		public static final String PREF_FORCE_REFRESH_PROFILE_PHOTO = "FORCE_REFRESH_PROFILE_%d";

	}

}

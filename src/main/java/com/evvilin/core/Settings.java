/*
 * Adds widget-specific helpers on top of Preferences. getWidgetProvider maps a WidgetType to its
 * provider class, and getAllWidgetProviderIds uses that class to find the ids of placed widgets.
 * getMainWidgetType folds stack variants onto their base type so that they share stored read
 * positions, and the related and sub-type lists widen one type to its group of variants.
 * applyStackTheme paints a stack row's RemoteViews according to the stored theme.
 */
package com.evvilin.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.Agenda.AgendaStackWidgetProvider;
import com.evvilin.colorize.hd.Agenda.AgendaWidgetProvider;
import com.evvilin.colorize.hd.Calendar.CalendarWidgetProvider;
import com.evvilin.colorize.hd.CalendarMonth.CalendarMonthWidgetProvider;
import com.evvilin.colorize.hd.Contact.ContactWidgetProvider;
import com.evvilin.colorize.hd.Facebook.FacebookStackWidgetProvider;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageStackWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.Reader.ReaderStackWidgetProvider;
import com.evvilin.colorize.hd.Reader.ReaderWidgetProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineStackWidgetProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineWidgetProvider;
import com.evvilin.colorize.hd.Twitter.TwitterStackWidgetProvider;
import com.evvilin.colorize.hd.Twitter.TwitterWidgetProvider;
import com.evvilin.colorize.hd.WidgetType;

public class Settings extends Preferences {
	
	/**
	 * Any type without a case reaches default and yields null.
	 */
	public static Class<?> getWidgetProvider(WidgetType widgettype)
	{
		Class<?> clazz = null;
		
		switch (widgettype) {
			
			case FACEBOOK:				
				clazz = FacebookWidgetProvider.class;
				break;
			case TWITTER:
				clazz  = TwitterWidgetProvider.class;
				break;
			case AGENDA:
				clazz  = AgendaWidgetProvider.class;
				break;	
			case MESSAGE:
				clazz  = MessageWidgetProvider.class;
				break;	
			case CALENDAR:
				clazz  = CalendarWidgetProvider.class;
				break;	
			case CONTACT:
				clazz  = ContactWidgetProvider.class;
				break;	
			case TIMELINE:
				clazz  = TimeLineWidgetProvider.class;
				break;	
			case GOOGLEREADER:
				clazz  = ReaderWidgetProvider.class;
				break;	
			case FACEBOOK_STACK:				
				clazz = FacebookStackWidgetProvider.class;
				break;
			case TWITTER_STACK:
				clazz  = TwitterStackWidgetProvider.class;
				break;	
			case GOOGLEREADER_STACK:
				clazz  = ReaderStackWidgetProvider.class;
				break;	
			case TIMELINE_STACK:
				clazz  = TimeLineStackWidgetProvider.class;
				break;	
			case CALENDAR_MONTH:
				clazz  = CalendarMonthWidgetProvider.class;
				break;	
			case AGENDA_STACK:
				clazz  = AgendaStackWidgetProvider.class;
				break;		
			case MESSAGE_STACK:
				clazz  = MessageStackWidgetProvider.class;
				break;	
			default:
				break;
		}
		return clazz;
	}
	
	public static int[] getAllWidgetProviderIds(Context context, WidgetType widgettype)
	{
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// The type must map to a provider class, because the ComponentName constructor that takes
		// a Context and a Class reads the class name, so a null from getWidgetProvider throws
		// NullPointerException.
		ComponentName cn = new ComponentName(context, getWidgetProvider(widgettype));
		return mgr.getAppWidgetIds(cn);
		
	}
	
	public static boolean isAmazon()
	{
		return false;
	}


	/**
	 * Writes under the key that getPreferences builds from the pattern and the type exactly as
	 * passed, with no folding of stack types, while getLastReadPosition reads the main type's key.
	 */
	public static void setLastReadPosition(Context context, WidgetType mWidgetType, int position){
		setPref(context, getPreferences("PREF_LASTEST_POSITION_%d", mWidgetType),position);
	}

	/**
	 * Timeline types have no position of their own: the result is the Facebook and Twitter
	 * positions added together, so 3 and 5 give 8, and an unset key counts as 0. Other types read
	 * their main type's key, so TWITTER_STACK reads TWITTER's.
	 */
	public static int getLastReadPosition(Context context, WidgetType mWidgetType){
		if(getMainWidgetType(mWidgetType) == WidgetType.TIMELINE)
			return getInt(context, getPreferences("PREF_LASTEST_POSITION_%d", WidgetType.FACEBOOK), 0) + getInt(context, getPreferences("PREF_LASTEST_POSITION_%d", WidgetType.TWITTER), 0);
		else
			return getInt(context, getPreferences("PREF_LASTEST_POSITION_%d", getMainWidgetType(mWidgetType)), 0);
	}
	
	/**
	 * The Twitter and Facebook groups include the timeline pair because the timeline position is
	 * built from theirs, so FACEBOOK_STACK gives FACEBOOK, FACEBOOK_STACK, TIMELINE and
	 * TIMELINE_STACK. Types outside these five groups return a one-element array holding the
	 * argument.
	 */
	public static WidgetType[] getRelatedWidgetType(WidgetType widgetType){
		return getMainWidgetType(widgetType) == WidgetType.TWITTER ? new WidgetType[] {WidgetType.TWITTER, WidgetType.TWITTER_STACK, WidgetType.TIMELINE, WidgetType.TIMELINE_STACK} :
			getMainWidgetType(widgetType) == WidgetType.TIMELINE ? new WidgetType[] {WidgetType.TIMELINE, WidgetType.TIMELINE_STACK, WidgetType.FACEBOOK, WidgetType.FACEBOOK_STACK, WidgetType.TWITTER, WidgetType.TWITTER_STACK} :
				getMainWidgetType(widgetType) == WidgetType.FACEBOOK ? new WidgetType[] {WidgetType.FACEBOOK, WidgetType.FACEBOOK_STACK, WidgetType.TIMELINE, WidgetType.TIMELINE_STACK} :
					getMainWidgetType(widgetType) == WidgetType.GOOGLEREADER ? new WidgetType[] {WidgetType.GOOGLEREADER, WidgetType.GOOGLEREADER_STACK} :
						getMainWidgetType(widgetType) == WidgetType.AGENDA ? new WidgetType[] {WidgetType.AGENDA, WidgetType.AGENDA_STACK} : new WidgetType[] {widgetType};
	}
	
	/**
	 * Unlike getRelatedWidgetType, this returns only the plain and stack pair of the same group,
	 * so TIMELINE_STACK gives TIMELINE and TIMELINE_STACK with no Facebook or Twitter entries.
	 */
	public static WidgetType[] getAllSubWidgetType(WidgetType widgetType){
		return getMainWidgetType(widgetType) == WidgetType.TWITTER ? new WidgetType[] {WidgetType.TWITTER, WidgetType.TWITTER_STACK} :
			getMainWidgetType(widgetType) == WidgetType.TIMELINE ? new WidgetType[] {WidgetType.TIMELINE, WidgetType.TIMELINE_STACK} :
				getMainWidgetType(widgetType) == WidgetType.FACEBOOK ? new WidgetType[] {WidgetType.FACEBOOK, WidgetType.FACEBOOK_STACK} :
					getMainWidgetType(widgetType) == WidgetType.GOOGLEREADER ? new WidgetType[] {WidgetType.GOOGLEREADER, WidgetType.GOOGLEREADER_STACK} :
						getMainWidgetType(widgetType) == WidgetType.AGENDA ? new WidgetType[] {WidgetType.AGENDA, WidgetType.AGENDA_STACK} : new WidgetType[] {widgetType};
	}
	
	public static WidgetType getMainWidgetType(WidgetType widgetType){

		// Only these five stack types are folded; MESSAGE_STACK, CALENDAR_MONTH and the plain
		// types come back unchanged, so they key their own preferences.
		if(widgetType == WidgetType.TWITTER_STACK)
			widgetType = WidgetType.TWITTER;
		else if(widgetType == WidgetType.TIMELINE_STACK)
			widgetType = WidgetType.TIMELINE;
		else if(widgetType == WidgetType.FACEBOOK_STACK)
			widgetType = WidgetType.FACEBOOK;
		else if(widgetType == WidgetType.GOOGLEREADER_STACK)
			widgetType = WidgetType.GOOGLEREADER;
		else if(widgetType == WidgetType.AGENDA_STACK)
			widgetType = WidgetType.AGENDA;
		return widgetType;
	}
	
	public static void applyStackTheme(Context context, RemoteViews rv, WidgetType widgetType, boolean isDarkTheme)
	{
		// Theme names are matched case-sensitively, and getThemeVal must not return null; any
		// other value, including an unknown name, takes the final custom-colour branch.
		String theme = Preferences.getThemeVal(context, widgetType);
		if(theme.equals("Blue"))
		{
			// Named themes draw a coloured frame image on item_bg behind a transparent row. setInt
			// calls the named method on the view when the host applies these RemoteViews, so that
			// method must exist on the view's class.
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_blue);
		}
		else if(theme.equals("Black"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_black);
		}
		else if(theme.equals("Cyan"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_cyan);
		}
		else if(theme.equals("Green"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_green);
		}
		else if(theme.equals("Pink"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_pink);
		}
		else if(theme.equals("Orange"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_orange);
		}
		else if(theme.equals("White"))
		{
			rv.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.transparent);
			rv.setInt(R.id.item_bg, "setImageResource", R.drawable.frame_top_widget_holo_round_white);
		}
		else{
			// In the custom branch the row uses the dark or light frame, item_content takes the
			// stored background colour, and item_bg gets colour 0, which is fully transparent.
			rv.setInt(R.id.item_layout, "setBackgroundResource", isDarkTheme ? R.drawable.frame_top_widget_dark : R.drawable.frame_top_widget_light);
			int bgColor = Preferences.getStackBGColorVal(context, widgetType);
			rv.setInt(R.id.item_content, "setBackgroundColor", bgColor);
			rv.setInt(R.id.item_bg, "setBackgroundColor", 0);
		}
		// Button icons depend on isDarkTheme alone, whatever branch ran above: a dark theme gets
		// the _light variants and a light theme the _dark ones.
		if(isDarkTheme)
		{
			rv.setImageViewResource(R.id.post_button, R.drawable.ic_action_chat_light);
			rv.setImageViewResource(R.id.refresh_button, R.drawable.ic_action_refresh_light);
			rv.setImageViewResource(R.id.menu_button, R.drawable.ic_menu_menu_light);
			rv.setImageViewResource(R.id.new_event_button, R.drawable.ic_action_new_light);
		}
		else
		{
			rv.setImageViewResource(R.id.post_button, R.drawable.ic_action_chat_dark);
			rv.setImageViewResource(R.id.refresh_button, R.drawable.ic_action_refresh_dark);
			rv.setImageViewResource(R.id.menu_button, R.drawable.ic_menu_menu_dark);
			rv.setImageViewResource(R.id.new_event_button, R.drawable.ic_action_new_dark);
		}
	}
	
}

/*
 * Launches activities for feed posts, profiles, reader entries and calendar events from any
 * Context. Facebook and Twitter posts open in the native app when the user preference allows it
 * and a matching activity resolves. Otherwise they open in the app's own screens, with the item id
 * in the EDID extra and the widget type's ordinal. Every intent carries FLAG_ACTIVITY_NEW_TASK, so
 * callers need not be an Activity.
 */
package com.evvilin.core.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import com.evvilin.colorize.hd.Facebook.FacebookFragmentPagerSupport;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.Reader.ReaderFragmentPagerSupport;
import com.evvilin.colorize.hd.Twitter.TwitterActionMenu;
import com.evvilin.colorize.hd.Twitter.TwitterFragmentPagerSupport;
import com.evvilin.colorize.hd.Twitter.TwitterMessageView;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Date.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

public class ActivityUtils {

	public static void startFacebookActivity(Context context, WidgetType type, String edid){
		Intent i = new Intent(Intent.ACTION_VIEW);
		boolean result = false; 
		if (Preferences.getEnableNativeApp(context, WidgetType.FACEBOOK)){
			PackageManager manager = context.getPackageManager();			
			String url = "fb://post/" + edid;
			i.setData(Uri.parse(url));
			List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0){
				result = true;
			}
		}
		if (result){
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else{
			i = new Intent(context, FacebookFragmentPagerSupport.class);
			i.putExtra("EDID", edid);
			// The widget type travels as its enum ordinal, so receivers must read it back with the
			// same enum order.
			i.putExtra("EXTRA_WIDGET_TYPE", type.ordinal());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	public static void startTwitterProfileActivity(Context context, String edid){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		i.setData(Uri.parse("https://twitter.com/intent/user?screen_name=" + edid));	
		context.startActivity(i);
	}
	
	public static void startTwitterActivity(Context context, WidgetType type, String dataType, String extra_data, String edid, boolean menu){
		Intent i = new Intent();
		
		// dataType must not be null. "DM" goes to the message view; otherwise menu selects the
		// action menu; otherwise the native status URL is tried.
		if (dataType.equals("DM")) {
			i.setClass(context, TwitterMessageView.class);
		} else {
			if (menu) {
				i = new Intent(context,
						TwitterActionMenu.class);
			} else {
				boolean result = false;  
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				// The status path is built from extra_data followed by edid, so a native launch is
				// attempted only when extra_data is present.
				if (Preferences.getEnableNativeApp(context, WidgetType.TWITTER) && extra_data != null){
					PackageManager manager = context.getPackageManager();			
					String url = "https://twitter.com/" + extra_data + "/status/" + edid;
					viewIntent.setData(Uri.parse(url));
					List<ResolveInfo> list = manager.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0){
						result = true;
					}
				}
				if (result){
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(viewIntent);
					// The return skips the shared extras below, which apply only to in-app
					// screens.
					return;
				}else{
					i.setClass(context, TwitterFragmentPagerSupport.class);
				}
				
			}
		}

		i.putExtra("EDID", edid);
		i.putExtra("EXTRA_WIDGET_TYPE", type.ordinal());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public static void startReaderActivity(Context context, String edid){
		Intent i = new Intent();
		i.setClass(context, ReaderFragmentPagerSupport.class);
		i.putExtra("EDID", edid);		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}	
	
	public static void startEventActivity(Context context, String eventdetail){
		Uri EVENT_URI = Uri.parse("content://com.android.calendar/events");
		// eventdetail must hold three dash-separated numbers: event id, begin millis and end
		// millis. For example, "7-1000-5000" opens event 7 with begin 1000 and end 5000. Fewer
		// parts, or parts that are not numbers, throw.
		Uri reminder = ContentUris.withAppendedId(EVENT_URI, Long.valueOf(eventdetail.split("-")[0]));
		Intent newIntent;

		// The preference chooses between opening the event for editing or for viewing.
		if (Preferences.getBoolean(context, "PREF_SHOW_EDIT_VIEW"))
		{
			newIntent = new Intent(Intent.ACTION_EDIT, reminder);
		}
		else
		{
			newIntent = new Intent(Intent.ACTION_VIEW, reminder);
		}
		newIntent.putExtra("beginTime", Long.valueOf(eventdetail.split("-")[1]));
		newIntent.putExtra("endTime", Long.valueOf(eventdetail.split("-")[2]));
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);	
	}
	
	public static void startNewEventActivity(Context context, long time){
		// start is read only by the pre-ICS branch.
		long start = TimeUtils.addHour(time, TimeUtils.getHours() + 1);
		if (APIUtils.hasICS()) {
			DateTime startDate = new DateTime();
			// This keeps the date of time but takes the current hour plus one, rounded to the
			// hour. If it is 14:37 now, begin is 15:00 on that date and end is 16:00. At hour 23,
			// plusHours rolls into the next day.
			DateTime beginTime = new DateTime(time).withHourOfDay(startDate.getHourOfDay()).plusHours(1).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);		
			final DateTime endTime = beginTime.plusHours(1);	
			Intent intent = new Intent(Intent.ACTION_INSERT)
		    	.setData(CalendarContract.Events.CONTENT_URI)
		    	.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getMillis())
		        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getMillis());
	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			long end = TimeUtils.addHour(time, TimeUtils.getHours() + 2);
			// Older platforms use the generic event edit intent, with begin and end computed by
			// TimeUtils.
			Intent newIntent = new Intent(Intent.ACTION_EDIT);
			newIntent.setType("vnd.android.cursor.item/event");
			newIntent.putExtra("beginTime", start);
			newIntent.putExtra("endTime", end);		
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
	}
}

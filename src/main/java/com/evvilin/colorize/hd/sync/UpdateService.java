/*
 * Runs a background sync pass under a wake lock and schedules it every five minutes. Each pass
 * asks getLastSync for a score per source and starts a sync for at most one of them. A source
 * scores Long.MAX_VALUE when it is disabled, was synced recently, has no widget placed, or its
 * session is invalid; otherwise its score is its last sync time. The source with the oldest time
 * wins. registerService keeps the current alarm in a static field so a later call can cancel it
 * before setting a new one.
 */
package com.evvilin.colorize.hd.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.Reader.ReaderDataProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineDataProvider;
import com.evvilin.colorize.hd.Twitter.TwitterDataProvider;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Settings;
import com.evvilin.core.Twitter.Utility;

public class UpdateService extends WakefulIntentService {

	/**
	 * Holds the alarm's PendingIntent between registerService calls so the previous alarm can be
	 * cancelled.
	 */
	public static PendingIntent serviceIntent = null;

	public UpdateService() {
		
		super("Wizz Widget Service");
	}

	@Override
	public void doWakefulWork(Intent intent) {
		long twitterSyl = getLastSync(WidgetType.TWITTER);
		long facebookSyl = getLastSync(WidgetType.FACEBOOK);
		long readerSyl = getLastSync(WidgetType.GOOGLEREADER);
		long timelineSyl = getLastSync(WidgetType.TIMELINE);
		
		// Picks the smallest score, and ties go to the earlier branch. For example, Twitter 1000,
		// Facebook 500 and the rest at Long.MAX_VALUE make Facebook the one synced. If all four
		// are Long.MAX_VALUE, nothing runs.
		if (twitterSyl != Long.MAX_VALUE && twitterSyl<=facebookSyl && twitterSyl<=readerSyl && twitterSyl<=timelineSyl) {
			TwitterDataProvider.syncNewData(getApplicationContext());
		} else if (facebookSyl != Long.MAX_VALUE && facebookSyl<=twitterSyl && facebookSyl<=readerSyl && facebookSyl<=timelineSyl) {
			// Facebook is synced by a broadcast to its widget provider instead of a direct call.
			Intent newIntent = new Intent(getApplicationContext(), FacebookWidgetProvider.class);
			newIntent.setAction(BroadcastReceiver.getAction(WidgetType.FACEBOOK,ACTION.SYNC));
			getApplicationContext().sendBroadcast(newIntent);
		} else if (readerSyl != Long.MAX_VALUE && readerSyl<=twitterSyl && readerSyl<=facebookSyl && readerSyl<=timelineSyl) {
			ReaderDataProvider.syncNewData(getApplicationContext());
		} else if (timelineSyl != Long.MAX_VALUE && timelineSyl<=twitterSyl && timelineSyl<=facebookSyl && timelineSyl<=readerSyl) {
			TimeLineDataProvider.syncNewData(getApplicationContext());
		}
		
	}

	private long getLastSync(WidgetType widgetType) {
		long lastSyl = Preferences.getLastSync(getApplicationContext(), widgetType);
		// Converts the stored interval from minutes to milliseconds: 15 becomes 900000.
		long updateInterval = Preferences.getUpdateInterval(getApplicationContext(), widgetType) * 60000;
		if (updateInterval == 0L) {
			lastSyl = Long.MAX_VALUE; //Service Disable
		} else if (lastSyl != 0L && (System.currentTimeMillis() <= lastSyl ||
				System.currentTimeMillis() - lastSyl <= updateInterval)) {
			lastSyl = Long.MAX_VALUE; // Synced recently
		} else if (widgetType == WidgetType.TWITTER && 
				(Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.TWITTER).length > 0 ||
				  Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.TWITTER_STACK).length > 0)) {
			if (!Utility.isSessionValid(getApplicationContext())) {
				lastSyl = Long.MAX_VALUE; // Session Invalid
			}
		} else if (widgetType == WidgetType.FACEBOOK && 
				(Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.FACEBOOK).length > 0 ||
				 Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.FACEBOOK_STACK).length > 0)) {
			if (!com.evvilin.core.Facebook.Utility.isSessionValid(getApplicationContext())) {
				lastSyl = Long.MAX_VALUE; // Session Invalid
			}
		} else if (widgetType == WidgetType.GOOGLEREADER && 
				(Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.GOOGLEREADER).length > 0 ||
				 Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.GOOGLEREADER_STACK).length > 0)) {
			if (!com.evvilin.core.Reader.Utility.isSessionValid(getApplicationContext())) {
				lastSyl = Long.MAX_VALUE; // Session Invalid
			}
		} else if (widgetType != WidgetType.TIMELINE || 
				!(Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.TIMELINE).length > 0 ||
				 Settings.getAllWidgetProviderIds(getApplicationContext(), WidgetType.TIMELINE_STACK).length > 0)) {
			lastSyl = Long.MAX_VALUE; // No widget
		}
		return lastSyl;
	}

	public static void registerService(final Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (serviceIntent != null) {
			mgr.cancel(serviceIntent);
			serviceIntent = null;
		}

		// The first alarm fires one interval after now, then repeats every five minutes.
		int updateInterval = 5 * 60 * 1000;
		if (updateInterval != 0) {

			if (serviceIntent == null) {
				Intent i = new Intent(context, UpdateAlarmReceiver.class);
				serviceIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			}

			mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + updateInterval, updateInterval, serviceIntent);
		}
	}

	public static void removeService(Context context) {
	}

}

/*
 * Reacts to system broadcasts and sends refresh requests to the app's widget providers. After a
 * package update it moves a backup config file to the storage root. After boot it schedules the
 * periodic sync alarm. After an incoming SMS it refreshes the message widgets now and again two
 * seconds later. On unlock or screen-on it reschedules the sync alarm and, the first time the date
 * changes, resets and refreshes the agenda and calendar widgets.
 */
package com.evvilin.colorize.hd.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Settings;
import com.evvilin.core.util.Utils;

import java.io.File;

public class BroadcastReceiver extends android.content.BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			File backupFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.evvilin.colorize.hd/files//" + "backup_config");
			File newfile = new File(Environment.getExternalStorageDirectory() + "/wizzwidget.backup");

			// The source file is deleted only when the copy succeeds, so a failed copy leaves the
			// backup where it was.
			if (backupFile.exists() && Utils.copyFile(backupFile, newfile)) {
				backupFile.delete();
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

			// Alarms set through AlarmManager do not survive a reboot, so the repeating sync alarm
			// is set again here.
			UpdateService.registerService(context);

		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(action) || "android.intent.action.DATA_SMS_RECEIVED".equals(action)) {
			sendRefreshWidgetBroadcast(context, WidgetType.MESSAGE);
			sendRefreshWidgetBroadcast(context, WidgetType.MESSAGE_STACK);
			// Adds a second refresh for both message widgets, fired by an alarm two seconds after
			// the immediate broadcasts above.
			pendingMessageRefresh(context);
		} else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {

			// Cancels the existing alarm and sets a new one, so the next sync fires five minutes
			// after this event.
			UpdateService.registerService(context);

			// reset calendar widget for new date
			int mCurrentDate = Preferences.getInt(context, "GETDATE", 0);
			// The stored date defaults to 0, so the first event after install always resets. The
			// new date is saved before the reset, so later screen-on events on the same date skip
			// this block.
			if (mCurrentDate != TimeUtils.getDate()) {
				Preferences.setPref(context, "GETDATE", TimeUtils.getDate());
				for (int mwidgetId : Settings.getAllWidgetProviderIds(context, WidgetType.AGENDA)) {
					Utils.resetWidget(context, WidgetType.AGENDA, mwidgetId);
				}
				for (int mwidgetId : Settings.getAllWidgetProviderIds(context, WidgetType.CALENDAR_MONTH)) {
					Utils.resetWidget(context, WidgetType.CALENDAR_MONTH, mwidgetId);
				}

				sendRefreshWidgetBroadcast(context, WidgetType.AGENDA);
				sendRefreshWidgetBroadcast(context, WidgetType.AGENDA_STACK);
				sendRefreshWidgetBroadcast(context, WidgetType.CALENDAR);
				sendRefreshWidgetBroadcast(context, WidgetType.CALENDAR_MONTH);

			}
		}

	}

	/**
	 * Builds the per-widget action string. If the two values print as MESSAGE and REFRESH, the
	 * result is com.evvilin.colorize.hd.MESSAGE.itemlist.REFRESH.
	 */
	public static String getAction(WidgetType widgetType, ACTION action) {
		return String.format("com.evvilin.colorize.hd.%s.itemlist.%s", widgetType.toString(), action.toString());
	}

	public static void sendRefreshWidgetBroadcast(Context context, WidgetType widgetType) {
		sendRefreshWidgetBroadcast(context, widgetType, false);
	}

	public static void sendRefreshWidgetBroadcast(Context context, WidgetType widgetType, boolean status) {
		// Fans out to every type that Settings lists as related. For each one it sets the loading
		// flag in Preferences before broadcasting, and the same flag travels as the LOADING extra.
		for (WidgetType type : Settings.getRelatedWidgetType(widgetType)) {
			Preferences.setLoading(context, type, status);
			sendRefreshWidgetBroadcast(context, Settings.getWidgetProvider(type), getAction(type, ACTION.REFRESH), status);
		}

	}

	@SuppressWarnings("rawtypes")
	private static void sendRefreshWidgetBroadcast(Context context, Class cls, String action, boolean status) {
		Log.d(BroadcastReceiver.class.getSimpleName(), "REFRESH: CLASS:" + cls.getSimpleName() + " ACTION:" + action);
		// An explicit intent, so only the given provider class receives it.
		Intent mIntent = new Intent(context, cls);
		mIntent.setAction(action);
		mIntent.putExtra("LOADING", status);
		context.sendBroadcast(mIntent);
	}

	/**
	 * @param intent
	 *            check if intent is belong to app Wizz Widget
	 */
	public static boolean isAction(Intent intent) {
		// Both conditions are required: an intent without the EDID extra yields false rather than
		// a null dereference.
		return (intent.getStringExtra("EDID") != null) && intent.getStringExtra("EDID").startsWith("com.evvilin.colorize.hd");
	}

	public static void pendingMessageRefresh(Context context) {
		Intent intentUpdate = new Intent(context, MessageWidgetProvider.class);
		intentUpdate.setAction(getAction(WidgetType.MESSAGE, ACTION.REFRESH));

		PendingIntent pintentUpdate = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the refresh fires even
		// when the device is asleep.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, pintentUpdate);

		Intent stackUpdate = new Intent(context, Settings.getWidgetProvider(WidgetType.MESSAGE_STACK));
		stackUpdate.setAction(getAction(WidgetType.MESSAGE_STACK, ACTION.REFRESH));
		// This intent differs from the one above in target class and action, so with the same
		// request code it still gets its own PendingIntent and its own alarm.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, PendingIntent.getBroadcast(context, 0, stackUpdate, PendingIntent.FLAG_UPDATE_CURRENT));

	}

}

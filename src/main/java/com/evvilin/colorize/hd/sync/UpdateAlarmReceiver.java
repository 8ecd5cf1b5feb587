/*
 * Receives the repeating sync alarm and hands the work to UpdateService under a wake lock.
 */
package com.evvilin.colorize.hd.sync;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class UpdateAlarmReceiver extends android.content.BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulIntentService.sendWakefulWork(context, UpdateService.class);
	}
}

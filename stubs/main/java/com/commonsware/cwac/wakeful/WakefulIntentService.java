/*
 * Stand-in for CWAC WakefulIntentService (com.commonsware.cwac.wakeful), which no registry serves:
 * an IntentService whose work runs while a partial wake lock, taken when the work is sent, is held.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock wakeLock;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
		}
		return wakeLock;
	}

	public static void sendWakefulWork(Context context, Class<?> service) {
		getWakeLock(context).acquire();
		context.startService(new Intent(context, service));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			// The service may also be started without sendWakefulWork
			if (getWakeLock(this).isHeld()) {
				getWakeLock(this).release();
			}
		}
	}
}

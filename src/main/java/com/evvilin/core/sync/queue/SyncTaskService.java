package com.evvilin.core.sync.queue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvilin.colorize.hd.WizzApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Runs queued tasks one at a time. While running is set, further start commands do not launch a
 * second task.
 */
public class SyncTaskService extends Service implements SyncTask.Callback {

	private static final String TAG = SyncTaskService.class.getSimpleName();

	@Inject
	SyncTaskQueue queue;

	@Inject
	Bus bus;
	
	private boolean running;
	private int retryTime;

	@Override
	public void onCreate() {
		super.onCreate();
		((WizzApplication) getApplication()).inject(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executeNext(false);
		// START_STICKY lets the system restart the service, which then continues from the queue.
		return START_STICKY;
	}

	private void executeNext(boolean isRetry) {
		if (running){
			//dont start another task if we have one that is running and listening
		}else{
			final SyncTask task = queue.peek();
			if (task != null) {
				
				// A new task resets the retry counter, while retries keep counting.
				if (!isRetry){
					retryTime = 0;					
				}
				running = true;
				task.execute(this.getApplicationContext(), this);
			} else {
				// there are no outstanding tasks, so we're done. Stop the
				// service
				stopSelf();
			}
		}		
	}

	@Override
	public void onSuccess(SyncObject object) {
		running = false;
		queue.remove(object);		
		bus.post(new SyncSuccessEvent(String.valueOf(object.data)));		
		executeNext(false);
	}

	@Override
	public void onFailure(SyncObject object) {
		running = false;
		// Failed entries are also marked done, so peek moves on to the next row.
		queue.remove(object);
		executeNext(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is not a bound service
		return null;
	}

	@Override
	public void onFailureAndRetry() {
		
		// Retries while retryTime goes from 0 to 4, giving five attempts in all, then marks the
		// head entry done.
		if (retryTime > 3){
			//to much tries then remove
			onFailure(queue.peek().syncObject);
			return;
		}
		running = false;
		retryTime++;
		executeNext(true);
	}
}

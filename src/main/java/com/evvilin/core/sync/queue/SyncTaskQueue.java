/*
 * Stores sync tasks as rows in the content provider's task queue and starts SyncTaskService to
 * work through them. add inserts a NEW row unless the same data is already queued for today's day
 * of year. peek reads the oldest row not marked DOWNLOADED, and remove marks rows DOWNLOADED
 * instead of deleting them.
 */
package com.evvilin.core.sync.queue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evvilin.core.DataContract;

import org.joda.time.DateTime;

public class SyncTaskQueue {

	private final Context context;

	public SyncTaskQueue(Context context) {
		this.context = context;
		
		// On construction, processing restarts if any rows not yet marked DOWNLOADED remain.
		if (size() > 0){
			startService();
		}		
	}

	private int size() {
		Cursor c = context.getContentResolver().query(DataContract.TaskQueue.CONTENT_URI, null, "status<>'DOWNLOADED'", null, null);
		int result = c.getCount();
		c.close();
		return result;
	}

	private void startService() {
		Intent i = new Intent(context, SyncTaskService.class);
		context.startService(i);
	}

	public void add(SyncTask entry) {
		// The day of year is kept as a string; it repeats each year, so day 45 of one year matches
		// day 45 of the next.
		String day = String.valueOf(DateTime.now().getDayOfYear());
		
		Cursor c = context
				.getContentResolver()
				.query(DataContract.TaskQueue.buildUri(1),
						null, "task=? AND day=?",
						new String[] { String.valueOf(entry.syncObject.data), day }, null);

		//if we have no entry's on queue from the current day
		if (c.getCount() == 0) {			
			c.close();
			
			//add queue entry
			ContentValues values = new ContentValues();
			values.put("type", entry.syncObject.type.toString());
			values.put("task", entry.syncObject.data);
			values.put("status", "NEW");
			values.put("day", day);
			
			context.getContentResolver()
					.insert(DataContract.TaskQueue.CONTENT_URI, values);		
		}else{
			c.close();
		}
		
		// The service is started even when the entry was a duplicate and nothing was inserted.
		startService();
	}
	public void remove(SyncObject object){
		if (object != null){
			ContentValues values = new ContentValues();
			values.put("status", "DOWNLOADED");
			
			context
					.getContentResolver()
					.update(DataContract.TaskQueue.CONTENT_URI, values, "task=?",
							new String[] { String.valueOf(object.data) });
		}
	}
	
	public static void removeOldQueue(Context context){
		//remove old queue entry's
		String day = String.valueOf(DateTime.now().getDayOfYear());
		context.getContentResolver()
		.delete(DataContract.TaskQueue.CONTENT_URI, "_id not in (select _id from queue where day='"+day+"' order by _id DESC limit 1000)", null);			
	}
	
	public SyncTask peek() {
		SyncTask result = null;
		Cursor c = context
				.getContentResolver()
				.query(DataContract.TaskQueue.buildUri(1),
						null, "status<>'DOWNLOADED'", null, "_id");
		// Rows are sorted by _id, so the oldest pending row comes first. Column 1 is read as the
		// type name and column 2 as the data, and the rebuilt object always has scale set to
		// false.
		if (c.getCount() != 0) {
			c.moveToFirst();
			SyncObject t = new SyncObject(SyncType.valueOf(c.getString(1)),c.getString(2));
			result = new SyncTask(t);
		}
		c.close();
		return result;
	}	
}

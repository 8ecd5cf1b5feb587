/*
 * Pulls Twitter data for the widget and stores it through the inherited SaveStatus. syncNewData
 * picks the endpoint from the stored data type, or from a string passed as state, and hands each
 * asynchronous request to a StatusRequestListener, or to BugReportStatusRequestListener for "BUG".
 * When a request completes, the listener saves the parsed items, records the newest id as the next
 * since_id, refreshes the widget and queues profile and picture downloads. A non-null state marks
 * a chained sync: it skips the login check, also refreshes the timeline widget on error and passes
 * on to the Facebook sync.
 */
package com.evvilin.colorize.hd.Twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.WizzApplication;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Twitter.AsyncTwitterRunner;
import com.evvilin.core.Twitter.BaseRequestListener;
import com.evvilin.core.Twitter.Twitter;
import com.evvilin.core.Twitter.TwitterStatusItem;
import com.evvilin.core.Twitter.TwitterStreamTransforms;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.core.sync.queue.SyncTask;
import com.evvilin.core.sync.queue.SyncTaskQueue;
import com.evvilin.core.sync.queue.SyncType;
import com.evvilin.core.util.UIUtils;
import com.evvilin.core.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterDataProvider extends  com.evvilin.core.Twitter.TwitterDataProvider{
	
	/**
	 * Read first in syncNewData; while it is true, every sync call returns at once.
	 */
	public static boolean IsLoading = false;

	public static void syncNewData(Context context)
	{
		// Passes a null state, so this form needs a valid session and uses the stored data type.
		syncNewData(context, null);
	}
	
	/**
	 * Sync data with Twitter.
	 * This Handle on demand sync as well as schedule sync
	 * 
	 * @param context	Application context
	 */
	public static void syncNewData(Context context, Object state)
	{

		if(IsLoading) return;
		if(!Utils.isOnline(context)) return;
		
		Twitter tw = Utility.getTwitterInstance(context);
		
		// Only calls without a state check the session; without a valid one they show a login
		// toast and send no request.
		if(state == null && !tw.isSessionValid())
		{
			CharSequence text =  context.getString(R.string.twitter_require_login);
			
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			return;
		}

		AsyncTwitterRunner mAsyncRunner = Utility.getAsyncTwitterRunner(tw);

		
		// A refresh broadcast with the extra true argument goes out before any request, and the
		// listeners send the two-argument form once a response or error arrives.
		BroadcastReceiver.sendRefreshWidgetBroadcast(context, WidgetType.TWITTER, true);

		Bundle parameters = new Bundle();
		
		// "0" means no count parameter, so the server default applies, while "50" sends count=50;
		// both direct message requests share this same bundle.
		String maxLoad  = Preferences.getString(context, Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", WidgetType.TWITTER), "0");
		if(!maxLoad.equals("0"))
			parameters.putString("count", maxLoad);
						
		
		//Get current data type from preferences
		String dataType = Preferences.getDataType(context,WidgetType.TWITTER, "S");		
		
		//Override data type if passed
		if(state != null)
			dataType = (String) state;
		
		// The since_id key is the data type itself, matching where StatusRequestListener stores
		// it: mentions, for example, read and write key "M", while the home timeline uses
		// "TW_LAST_SYNC" instead.
		String lastSyncID= Preferences.getString(context,dataType,"0");
		
		if(dataType.equals("S"))
		{
			parameters.putString("include_rts", "true");
			parameters.putString("trim_user", "false");
			parameters.putString("exclude_replies", "true");
			parameters.putString("contributor_details", "false");
			
			lastSyncID= Preferences.getString(context,"TW_LAST_SYNC","0");
			
			if(!lastSyncID.equals("0"))
				parameters.putString("since_id", lastSyncID);

			mAsyncRunner.request("statuses/home_timeline.json", parameters,"GET", new StatusRequestListener(context, dataType),state);
		}
		else if(dataType.equals("DM"))
		{
			// Two requests: sent messages are tagged "DMS" and received ones "DM", so each saves
			// under its own group and last id; neither sends since_id.
			mAsyncRunner.request("direct_messages/sent.json", parameters,"GET", new StatusRequestListener(context, "DMS"),state);
			
			mAsyncRunner.request("direct_messages.json", parameters,"GET", new StatusRequestListener(context, dataType), state);
		}
		else if(dataType.equals("M"))
		{
			
			if(!lastSyncID.equals("0"))
				parameters.putString("since_id", lastSyncID);
			
			mAsyncRunner.request("statuses/mentions_timeline.json", parameters,"GET", new StatusRequestListener(context, dataType), state);
		}
		else if(dataType.equals("BUG"))
		{
			// Fetches the home timeline only to log its dates through the bug-report listener.
			mAsyncRunner.request("statuses/home_timeline.json", parameters,"GET", new BugReportStatusRequestListener(context), state);
		}

		// Runs right after the requests are queued, not when they finish, and also runs when the
		// data type matches no branch and nothing was requested.
		Preferences.setLastSync(context, WidgetType.TWITTER);
		Utils.ClearCache(context);
	}

	

	public static class StatusRequestListener extends BaseRequestListener {
		private static final String TAG = "Twitter";

		private Context mContext;
		/**
		 * Group of the items being saved; it is also the preference key for the last id, except
		 * for "S".
		 */
		private String mGroupID = "S";

		public StatusRequestListener(Context context, String groupID)
		{
			mContext = context;
			mGroupID = groupID;
		}

		/**
		 * Called when an error is encountered while parsing the response
		 * from the server
		 * 
		 * @param e
		 *            - the exception encountered
		 */
		@Override
		public void onException(Exception e, Object state) {
			
			// An error still refreshes the Twitter widget; a chained sync also refreshes the
			// timeline widget.
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TWITTER);
			
			if(state != null)
				BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TIMELINE);
		}

		/**
		 * Called when the response from the server is available
		 * 
		 * @param response
		 *            - the response string
		 */
		@Override
		public void onComplete(String response, Object state) {
			try {
	
				List<TwitterStatusItem> itemList = new ArrayList<TwitterStatusItem>();
				
				// Statuses and direct messages follow the same path, apart from the flag given to
				// transformStatus and the key under which "S" stores its last id.
				if( !"DM".equals(mGroupID) && !"DMS".equals(mGroupID))
				{
					JSONArray jArray = new JSONArray(response);
					
					itemList = TwitterStreamTransforms.transformStatus(jArray, false);	
							
					// The raw text is cleared here, so a later failure reports the error with a
					// null response.
					response = null;
					
					long lastTimeId = SaveStatus(mContext, mGroupID, itemList);
					
					// A zero id from SaveStatus leaves the stored since_id unchanged.
					if(lastTimeId != 0)
					{
						//Save last time line id to Preferences
						if("S".equals(mGroupID))
							Preferences.setPref(mContext, "TW_LAST_SYNC", String.valueOf(lastTimeId));
						else
							Preferences.setPref(mContext, mGroupID, String.valueOf(lastTimeId));
					}
					
					BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TWITTER);
				}
				else
				{
					JSONArray jArray = new JSONArray(response);
					itemList = TwitterStreamTransforms.transformStatus(jArray, true);
					response = null;
					
					long lastTimeId = SaveStatus(mContext, mGroupID, itemList);
					
					if(lastTimeId != 0)
					{
						//Save last time line id to Preferences
						Preferences.setPref(mContext, mGroupID, String.valueOf(lastTimeId));
					}

					BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TWITTER);
				}

				boolean isOnLine = Utils.isOnline(mContext);
				boolean IsRoundCorner = Preferences.getIsRoundCorner(mContext);
				// Downloads are queued only while online. An item with a profile image gets a
				// permanent download, rounded when that preference is set, and its picture URL is
				// queued only in that case, so an item with both yields two tasks.
				if (isOnLine) {
	
					SyncTaskQueue queue = WizzApplication.getTaskQueue(mContext);
	
					for (TwitterStatusItem object : itemList) {
						if (object.profileImageUrl != null) {
	
							
							if(IsRoundCorner)
								queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT_ROUNDED, object.getProfileImageUrl()));
							else
								queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT, object.getProfileImageUrl()));
							
							if (object.twitpicUrl != null) {
								queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, object.twitpicUrl));
							}
						}
					}
				}
	
				itemList.clear();
			} catch (Exception e) {
				UIUtils.showError(mContext, e, response);
			}
			
			if(state != null && !"DMS".equals(mGroupID)) // the "DMS" and "DM" requests of one sync chain Facebook once
			{
				FacebookDataProvider.syncNewData(mContext, state);
			}
		}
	}
	
	
	/**
	 * Writes the created_at value of each home timeline entry, one per line, to a file in the
	 * external storage root, replacing any earlier content; entries that lack the field or are not
	 * objects are skipped, and failures are ignored.
	 */
	public static class BugReportStatusRequestListener extends BaseRequestListener {
		private Context context;

		public BugReportStatusRequestListener(Context context)
		{
			this.context = context;
		}

		/**
		 * Called when an error is encountered while parsing the response
		 * from the server
		 * 
		 * @param e
		 *            - the exception encountered
		 */
		@Override
		public void onException(Exception e, Object state) {
			
		}

		/**
		 * Called when the response from the server is available
		 * 
		 * @param response
		 *            - the response string
		 */
		@Override
		public void onComplete(final String response, Object state) {
			try {
	
				String strResult ="";
				
				JSONArray jArray = new JSONArray(response);
				JSONObject tmp=null;
				
				for(int i=0;i < jArray.length();i++)
				{
					try
					{
						tmp = jArray.getJSONObject(i);
						
						if(tmp.has("created_at"))
						strResult += tmp.optString("created_at")+"\n";
	
					}catch(Exception e){}

				}
				
				File sdcard = Environment.getExternalStorageDirectory();
				//Get the text file
			    File file = new File(sdcard,"wizz_twitter_date_bug");
			    
			    if(!file.exists())
			    	file.createNewFile();
			    
			    // try-with-resources closes the writer even when write throws.
			    try (FileWriter fw = new FileWriter(file)) {
			    	fw.write(strResult);
			    }

			} catch (Exception e) {
				
			}
			
		}
	}
}

/*
 * Starts a Facebook sync and stores what comes back. syncNewData checks the IsLoading flag,
 * connectivity and, for the widget's own sync, the session. It then sets IsLoading, broadcasts a
 * refresh and issues two async requests: the status feed, handled by StatusRequestCallback, and
 * the group list, handled by GroupRequestCallback. IsLoading is the state they share: only the
 * status callback clears it, on success or error, so no second sync can start until that request
 * ends.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.WizzApplication;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.AsyncFacebookRunner;
import com.evvilin.core.Facebook.FacebookRequest;
import com.evvilin.core.Facebook.FacebookTransforms;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Facebook.model.APIResponse;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Facebook.model.GraphGroup;
import com.evvilin.core.sync.queue.SyncTask;
import com.evvilin.core.sync.queue.SyncTaskQueue;
import com.evvilin.core.sync.queue.SyncType;
import com.evvilin.core.util.Utils;
import com.facebook.Response;
import com.facebook.Session;

import java.util.List;

public class FacebookDataProvider extends com.evvilin.core.Facebook.FacebookDataProvider {

	/**
	 * Set by syncNewData and cleared by a status callback on the runner's thread; volatile makes
	 * the change visible across threads.
	 */
	public static volatile boolean IsLoading = false;

	public static void syncNewData(Context context)
	{
		syncNewData(context, null);
	}

	/**
	 * Sync the news feed, profile or group feed and the group list with Facebook.
	 * 
	 * @param context	Application context
	 * @param state		data type asked by the TimeLine, or null for the Facebook widget's own
	 */
	public static void syncNewData(Context context, Object state)
	{
		// A sync already in flight turns this call into a no-op; it is not queued for later.
		if(IsLoading) return;
		if(!Utils.isOnline(context)) return;

		// Only the widget's own sync (state null) needs a valid session and shows the toast; a
		// TimeLine request skips this check.
		if(state == null && !Utility.isSessionValid(context))
		{
			Toast.makeText(context, context.getString(R.string.facebook_require_login), Toast.LENGTH_LONG).show();
			return;
		}

		// Set before the requests go out, so a repeated call stops at the IsLoading check; the
		// extra true argument is passed only here, at sync start.
		IsLoading = true;
		BroadcastReceiver.sendRefreshWidgetBroadcast(context, WidgetType.FACEBOOK, true);

		Bundle parameters = new Bundle();

		// The limit is stored as a string; "0" means no limit parameter is sent at all.
		String maxLoad  = Preferences.getString(context, Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", WidgetType.FACEBOOK), "0");
		if(!maxLoad.equals("0"))
			parameters.putString("limit", maxLoad);

		// Defaults to "S"; a non-null state overrides it and must be a String, or the cast throws
		// ClassCastException.
		String dataType = Preferences.getDataType(context, WidgetType.FACEBOOK, "S");
		if(state != null)
			dataType = (String) state;

		// "S" maps to ME_HOME, "P" to ME_FEED, and any other value, taken as a group id, to
		// "<id>/feed"; for example, dataType "12345" gives "12345/feed".
		String graphPath = dataType.equals("S") ? FacebookRequest.ME_HOME : dataType.equals("P") ? FacebookRequest.ME_FEED : dataType + "/feed";

		Session session = Utility.getFacebookSession(context);
		AsyncFacebookRunner runner = new AsyncFacebookRunner();
		// dataType is passed as the callback's group id, so statuses are saved under "S", "P" or
		// the group id.
		runner.request(session, graphPath, parameters, new StatusRequestCallback(context, dataType, state));
		// The group list is requested on every sync, whatever dataType is.
		runner.request(session, new GroupRequestCallback(context));

		// Recorded when the requests are issued, not when they finish, so a failed sync still
		// moves the last sync time.
		Preferences.setLastSync(context, WidgetType.FACEBOOK);
	}

	// Runs on the runner's thread
	public static class StatusRequestCallback implements FacebookRequest.GraphStatusListCallback {
		private Context mContext;
		private String mGroupID;
		private Object mState;

		public StatusRequestCallback(Context context, String groupID, Object state)
		{
			mContext = context;
			mGroupID = groupID;
			mState = state;
		}

		@Override
		public void onCompleted(APIResponse response, Response res) {
			// Items are saved before IsLoading is cleared and the refresh is broadcast.
			List<FacebookStatusItem> itemList = FacebookTransforms.transformData(response);
			SaveStatus(mContext, mGroupID, itemList);

			IsLoading = false;
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.FACEBOOK);

			// A non-null state means the TimeLine asked for this data, so the TimeLine is
			// refreshed too.
			if(mState != null)
				BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TIMELINE);

			// Connectivity is checked again because time has passed since the request went out;
			// offline, no images are queued.
			if (Utils.isOnline(mContext)) {
				SyncTaskQueue queue = WizzApplication.getTaskQueue(mContext);
				boolean IsRoundCorner = Preferences.getIsRoundCorner(mContext);
				float density = mContext.getResources().getDisplayMetrics().density;

				for (FacebookStatusItem item : itemList) {
					// Each item queues one profile picture task, rounded or plain depending on the
					// round-corner preference.
					if(IsRoundCorner)
						queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT_ROUNDED, item.GetProfilePictureUrl()));
					else
						queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT, item.GetProfilePictureUrl()));

					// An attached picture is queued only when the item reports it visible, with a
					// URL picked using the display density.
					if (item.getPictureVisibility() == View.VISIBLE)
						queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, item.getPicture(density)));
				}
			}
		}

		@Override
		public void onError(Response res) {
			// Clearing the flag on failure too is required; otherwise no later sync could ever
			// start.
			IsLoading = false;
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.FACEBOOK);

			if(mState != null)
				BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TIMELINE);
		}
	}

	// Keeps the groups table, listed by FacebookMenu and TimeLineMenu
	public static class GroupRequestCallback implements FacebookRequest.GraphGroupListCallback {
		private Context mContext;

		public GroupRequestCallback(Context context)
		{
			mContext = context;
		}

		@Override
		public void onCompleted(List<GraphGroup> list, Response res) {
			// null when the request failed before reaching the server (no open session)
			if(list == null) return;
			ContentResolver contentResolver = mContext.getContentResolver();

			// Each group is updated by _id first and inserted only when no row matched, so a group
			// seen again is not duplicated; groups missing from the list are not removed here.
			for (GraphGroup group : list) {
				ContentValues values = new ContentValues();
				values.put("_id", group.getId());
				values.put("name", group.getName());
				values.put("unread", group.getUnread());
				values.put("bookmark_order", group.getBookmarkOrder());

				if(contentResolver.update(DataContract.Facebook.CONTENT_GROUP_URI, values, "_id=?", new String[] { group.getId() }) == 0)
					contentResolver.insert(DataContract.Facebook.CONTENT_GROUP_URI, values);
			}
		}

		/**
		 * Group failures are ignored; IsLoading does not depend on this request.
		 */
		@Override
		public void onError(Response res) {
		}
	}
}

/*
 * Shows a pop-up list of timeline sources for a widget and stores the one the user picks. onCreate
 * reads the widget id and type from the launch extras, then lists the combined feed, the
 * per-network entries allowed by the current Facebook and Twitter sessions, every Facebook group
 * from the content provider, and a Settings entry. A click either opens ConfigurationActivity for
 * this widget or saves the chosen data type, broadcasts a refresh and starts a timeline sync. Both
 * paths close the menu.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.ActionItem;
import com.evvilin.core.ActionSelectorAdapter;
import com.evvilin.core.DataContract;
import com.evvilin.core.Preferences;
import com.evvilin.core.Twitter.Utility;

public class TimeLineMenu  extends ListActivity {
	private ActionSelectorAdapter mAdapter;
	private Context mContext;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private WidgetType mWidgetType = WidgetType.TIMELINE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// The widget type travels as an enum ordinal, so it must be a valid index into
			// WidgetType.values(); without the key, the ordinal of the TIMELINE default is used.
			mWidgetType = WidgetType.values()[extras.getInt("EXTRA_WIDGET_TYPE", mWidgetType.ordinal())];
		}
		setContentView(R.layout.menu_list);
		setTitle("TimeLine");
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
		// Change notifications are held off while the items are added and sent once by
		// notifyDataSetChanged at the end.
		mAdapter.setNotifyOnChange(false);
		
		boolean signedTwitter = Utility.isSessionValid(mContext);
		boolean signedFacebook = com.evvilin.core.Facebook.Utility.isSessionValid(mContext);
		// The second argument is the data type stored on click: S, F, T, P, DM and M are the fixed
		// sources.
		mAdapter.add(new ActionItem("New Feed", "S",R.drawable.ic_menu_new_feed));
		if(signedFacebook) mAdapter.add(new ActionItem("Facebook Feed", "F", R.drawable.ic_menu_new_feed));
		if(signedTwitter) mAdapter.add(new ActionItem("Twitter Feed", "T",R.drawable.ic_menu_new_feed));
		if(signedFacebook) mAdapter.add(new ActionItem("Facebook Profile", "P",R.drawable.ic_action_person_light));
		if(signedTwitter) mAdapter.add(new ActionItem("Twitter Direct Messages", "DM",R.drawable.ic_menu_message));
		if(signedTwitter) mAdapter.add(new ActionItem("Twitter Mentions", "M",R.drawable.ic_menu_mentions));
		// Groups are read in bookmark_order; a null cursor just leaves them out.
		Cursor cursor = mContext.getContentResolver().query(DataContract.Facebook.CONTENT_GROUP_URI, DataContract.GroupQuery.PROJECTION, null, null, "bookmark_order");
		if (cursor!= null) {
			if (cursor.moveToFirst()){
				do {
					// columns: 0 = id, 1 = name, 2 = unread count
					String unread = cursor.getString(DataContract.GroupQuery.UNREAD);
					// An unread count other than null or 0 is prefixed, so 3 unread in a group
					// named Work shows as (3) Work.
					String name = ((unread != null && !unread.equals("0")) ? "(" + unread + ") " : "") + cursor.getString(DataContract.GroupQuery.NAME);
					
					String id = cursor.getString(DataContract.GroupQuery._ID);
					mAdapter.add(new ActionItem(name, id,R.drawable.ic_menu_facebook_group));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// The value 1 marks Settings and is the first value checked when the clicked view's tag is
		// read.
		mAdapter.add(new ActionItem("Settings", "1", R.drawable.ic_action_settings_light));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String action = (String)v.getTag();
		if (action.equals("1")) {
			Intent configIntent;
			configIntent = new Intent(mContext
					, ConfigurationActivity.class); 
			configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			configIntent.putExtra("EXTRA_WIDGET_TYPE", mWidgetType.ordinal());
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(configIntent);
		} else {
			Preferences.setDataType(mContext, mWidgetType, action);
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TIMELINE);
			TimeLineDataProvider.syncNewData(mContext);
		}
		finish();
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		// A touch the activity did not handle closes the menu and is reported as consumed.
		if (!ret) {
			finish();
			ret = true;
		}
		return ret;
	}
}

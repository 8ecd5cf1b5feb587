/*
 * Builds a pop-up list of actions for one Facebook widget: two fixed feed choices, one row per
 * Facebook group read from the content provider, and a settings row. Picking settings opens
 * ConfigurationActivity for the same widget id and type. Picking any other row stores its tag as
 * the widget's data type, asks widgets to refresh and starts a sync.
 */
package com.evvilin.colorize.hd.Facebook;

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

public class FacebookMenu extends ListActivity {
	private Context mContext;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private WidgetType mWidgetType = WidgetType.FACEBOOK;

	private ActionSelectorAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		// Find the widget id from the intent.
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			// The widget type arrives as an enum ordinal under "EXTRA_WIDGET_TYPE", the same key
			// and encoding used when settings are opened below, and defaults to FACEBOOK.
			mWidgetType = WidgetType.values()[extras.getInt("EXTRA_WIDGET_TYPE", mWidgetType.ordinal())];
		}

		setContentView(R.layout.menu_list);
		setTitle("Facebook");

	    mAdapter = new ActionSelectorAdapter(this);
	    setListAdapter(mAdapter);
        // Change notifications are held off while rows are added, so the list is refreshed once,
        // by notifyDataSetChanged after the last add.
        mAdapter.setNotifyOnChange(false);
        mAdapter.add(new ActionItem("New Feed", "S", R.drawable.ic_menu_new_feed));
        mAdapter.add(new ActionItem("Profile", "P", R.drawable.ic_action_person_light));

		// Groups come back sorted by bookmark_order; column 0 becomes the row's action tag, column
		// 1 its label and column 2 a badge count.
		Cursor c = mContext.getContentResolver().query(DataContract.Facebook.CONTENT_GROUP_URI, DataContract.GroupQuery.PROJECTION, null, null, "bookmark_order");

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String badge = c.getString(2);
					// A badge of "3" turns the label into "(3) Name"; a null or "0" badge adds
					// nothing.
					badge = (badge != null && !badge.equals("0")) ? "(" + badge + ") " : ""; 
					String data = badge + c.getString(1);
					String next = c.getString(0);
					mAdapter.add(new ActionItem(data, next, R.drawable.ic_menu_facebook_group));
	
				} while (c.moveToNext());
			}
			c.close();
		}

        mAdapter.add(new ActionItem(getString(R.string.settings), "1", R.drawable.ic_action_settings_light));

        mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String action = (String) v.getTag();

		// Only "1", the tag given to the settings row, opens configuration; every other tag goes
		// to the else branch.
		if (action.equals("1")) {
			Intent intent = new Intent(mContext, ConfigurationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("EXTRA_WIDGET_TYPE", mWidgetType.ordinal());
			startActivity(intent);
		} else {
			Preferences.setDataType(mContext, mWidgetType, action);
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.FACEBOOK);
			FacebookDataProvider.syncNewData(mContext);
		}
		finish();
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		// A touch the list does not consume closes the menu and is reported as handled.
		if (!ret)
		{
			finish();
			ret = true;
		}
		return ret;
	}
}

/*
 * Supplies the rows of the timeline collection widget. onDataSetChanged replaces the cursor with a
 * fresh query for the group chosen in preferences, and getCount reports its size. getViewAt reads
 * one row as a TimeLineStatusItem and builds a 'more' row, a Twitter row or a Facebook row from
 * it. The stack flag from the launching intent fixes both the layouts and the widget type used for
 * preference lookups, and onDestroy closes the last cursor.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.TimeLine.TimeLineStatusItem;
import com.evvilin.core.Twitter.TwitterStatusItem;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	private Context mContext;
	private WidgetType mWidgetType;
	private boolean mIsStack;
	private Cursor mCursor;
	public StackRemoteViewsFactory(Context context, Intent intent) {
		this.mContext = context;
		// A boolean extra: true selects the stack layouts and TIMELINE_STACK, while absent or
		// false gives the list layouts and TIMELINE.
		mIsStack = intent.getBooleanExtra("EXTRA_WIDGET_TYPE", false);
		mWidgetType = mIsStack ? WidgetType.TIMELINE_STACK : WidgetType.TIMELINE;
	}
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
    	if(mCursor != null)
			mCursor.close();
    }

    @Override
    public int getCount() {
        // Zero until onDataSetChanged has run a query, or when that query returned null.
        return (mCursor == null) ?  0 : mCursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
    	if (mCursor.moveToPosition(position)) {
			TimeLineStatusItem timeLineItem = new TimeLineStatusItem(mCursor);
			// Placeholder rows whose id is the MORE or NEWEST action name get the widget_more
			// layout; the fill-in intent carries that id under EDID so a click can tell which one
			// was tapped.
			if (timeLineItem.id.equals(ACTION.MORE.toString()) || timeLineItem.id.equals(ACTION.NEWEST.toString())) {
				RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_more);
				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();extras.putString("EDID", timeLineItem.id);
				fillInIntent.putExtras(extras);
				rv.setOnClickFillInIntent(R.id.txtSeeMore, fillInIntent);
				return rv;
			} else if (timeLineItem.isTwitter()) {
				TwitterStatusItem item = timeLineItem.getTwitterStatusItem();
				int itemId;
				if (mIsStack) {
					itemId = R.layout.widget_twitter_stack_status_list_item;
				} else {
					itemId = R.layout.widget_twitter_status_list_item;
				}
				RemoteViews rv = new RemoteViews(mContext.getPackageName(), itemId);	
				RemoteViewsFactory.getTwitterView(mContext, rv, item, mWidgetType, mIsStack);
				return rv;
			} else if (timeLineItem.isFacebook()) {
				FacebookStatusItem item = timeLineItem.getFacebookStatusItem();
				int layoutId = mIsStack ? R.layout.widget_facebook_stack_status_list_item : R.layout.widget_facebook_status_list_item;
				RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);
				RemoteViewsFactory.getFacebookView(mContext, rv, item, mWidgetType, mIsStack);
				return rv;
			}
    	}
        // Reached when the cursor cannot move to position, or when the row is neither a
        // placeholder, a Twitter item nor a Facebook item.
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
    	return RemoteViewsFactory.getDefaultLoadingView(mContext);
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts per instance: widget_more plus one Twitter and one Facebook layout, since
        // mIsStack stays fixed for the factory's life.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
    	// Closes the previous result before querying again, so only one cursor is open at a time;
    	// the data type defaults to S when none is stored.
    	if(mCursor != null)
			mCursor.close();
    	
    	String groupID = Preferences.getDataType(mContext, mWidgetType, "S");
		int pagging = Preferences.getPaggingVal(mContext, mWidgetType);
		Uri CONTENT_URI = DataContract.TimeLine.buildGroupUri(groupID, pagging, 50);
		mCursor = mContext.getContentResolver().query(CONTENT_URI, DataContract.TimeLineQuery.PROJECTION, null, null, null);
    }
}

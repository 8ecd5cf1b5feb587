/*
 * Feeds Facebook status rows to the list or stack widget from a content-provider cursor.
 * onDataSetChanged closes any previous cursor and queries the group chosen in preferences, newest
 * first. getCount and getViewAt then read that cursor, so no rows appear until a data change has
 * run. Each row becomes either a status view or, for the special MORE and NEWEST ids, a tappable
 * label whose fill-in intent carries that id.
 */
package com.evvilin.colorize.hd.Facebook;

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

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Cursor mCursor;
	private Context mContext;
	private boolean mIsStack;
	private final WidgetType mWidgetType;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		// A true EXTRA_WIDGET_TYPE selects the stack variant and a missing extra means the plain
		// list; this choice fixes both the row layout and the widget type used for preferences.
		mIsStack = intent.getBooleanExtra("EXTRA_WIDGET_TYPE", false);
		mWidgetType = mIsStack ? WidgetType.FACEBOOK_STACK : WidgetType.FACEBOOK;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public int getCount() {
		// The count is zero until onDataSetChanged has produced a cursor, so the host shows no
		// rows before the first query.
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv;
		// If the cursor cannot move to the position, the default loading view is returned instead
		// of a row.
		if (mCursor.moveToPosition(position)) {
			final FacebookStatusItem fbItem = new FacebookStatusItem(mCursor);
			int layoutID = mIsStack ? R.layout.widget_facebook_stack_status_list_item : R.layout.widget_facebook_status_list_item;
			rv = new RemoteViews(mContext.getPackageName(), layoutID);
			// Rows whose id matches ACTION.MORE or ACTION.NEWEST replace the status layout with
			// widget_more, labelled more or newest accordingly, and a tap sends that id as EDID in
			// the fill-in intent.
			if (fbItem.getId().equals(ACTION.MORE.toString()) || fbItem.getId().equals(ACTION.NEWEST.toString())) {
				rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_more);
				rv.setTextViewText(R.id.txtSeeMore, mContext.getString(fbItem.getId().equals(ACTION.MORE.toString()) ? R.string.more : R.string.newest));
				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("EDID", fbItem.getId());
				fillInIntent.putExtras(extras);
				rv.setOnClickFillInIntent(R.id.txtSeeMore, fillInIntent);
				Preferences.applyHighlight(mContext, rv, R.id.txtSeeMore, mWidgetType);
			} else {
				RemoteViewsFactory.getFacebookView(mContext, rv, fbItem, mWidgetType, mIsStack);
			}

		} else {
			rv = getLoadingView();
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return RemoteViewsFactory.getDefaultLoadingView(mContext);
	}

	@Override
	public int getViewTypeCount() {
		// getViewAt produces two row layouts: the status row (list or stack, fixed per factory)
		// and widget_more.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift whenever the query result changes, so they are reported
		// as not stable.
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// The old cursor is closed before it is replaced, so each data change leaves only one
		// cursor open.
		if (mCursor != null) {
			mCursor.close();
		}
		String groupID = Preferences.getDataType(mContext, mWidgetType, "S");
		int pagging = Preferences.getPaggingVal(mContext, mWidgetType);
		// The group id comes from preferences with S as the default, and it is passed along with
		// the pagging value and two fixed arguments, 300 and 50, to DataContract.
		Uri CONTENT_URI = DataContract.Facebook.buildGroupUri(groupID, 300, pagging, 50);
		mCursor = mContext.getContentResolver().query(CONTENT_URI, DataContract.FacebookQuery.PROJECTION, null, null, "created_time desc");
		// This method is triggered by notifyAppWidgetViewDataChanged
		// This is the best place to perform the initial cursor queries as we're on a background thread
	}

}

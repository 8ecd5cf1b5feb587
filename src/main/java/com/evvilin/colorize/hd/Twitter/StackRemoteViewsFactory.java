/*
 * Supplies the rows of the Twitter widget's list, in either stack or list form. The constructor
 * reads the stack flag from the adapter intent to choose the widget type and the status layout.
 * onDataSetChanged queries the statuses for the selected group and page, newest first. getViewAt
 * draws rows whose id is the MORE or NEWEST action as a tappable text row, and every other row as
 * a status.
 */
package com.evvilin.colorize.hd.Twitter;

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
import com.evvilin.core.Twitter.TwitterStatusItem;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Cursor mCursor;
	private Context mContext;
	private boolean mIsStack;
	private final WidgetType mWidgetType;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		// The flag is set by BaseStackAppWidgetProvider.getRemoteView; if it is absent, the
		// factory falls back to the list form and the TWITTER type.
		mIsStack = intent.getBooleanExtra("EXTRA_WIDGET_TYPE", false);
		mWidgetType = mIsStack ? WidgetType.TWITTER_STACK : WidgetType.TWITTER;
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
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv;
		if (mCursor.moveToPosition(position)) {
			final TwitterStatusItem item = new TwitterStatusItem(mCursor);
			// Marker rows for MORE and NEWEST share the cursor with statuses and are told apart
			// only by their id.
			if (item.getId().equals(ACTION.MORE.toString()) || item.getId().equals(ACTION.NEWEST.toString())) {
				rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_more);
				rv.setTextViewText(R.id.txtSeeMore, mContext.getString(item.getId().equals(ACTION.MORE.toString()) ? R.string.more : R.string.newest));
				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();
				// The action name becomes EDID; BaseStackAppWidgetProvider can then re-dispatch
				// the tap with EDID as the action when BroadcastReceiver.isAction accepts it.
				extras.putString("EDID", item.getId());
				fillInIntent.putExtras(extras);
				rv.setOnClickFillInIntent(R.id.txtSeeMore, fillInIntent);
				Preferences.applyHighlight(mContext, rv, R.id.txtSeeMore, mWidgetType);
			} else {
				rv = new RemoteViews(mContext.getPackageName(), mIsStack ? R.layout.widget_twitter_stack_status_list_item : R.layout.widget_twitter_status_list_item);
				RemoteViewsFactory.getTwitterView(mContext, rv, item, mWidgetType, mIsStack);
			}
		} else {
			// A position the cursor cannot reach gets the loading view.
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
		// Two view types, one for the marker row and one for the status row; a single factory uses
		// only one status layout.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		if (mCursor != null) {
			mCursor.close();
		}
		// The group comes from the stored data type for this widget type, with S as the default.
		String groupID = Preferences.getDataType(mContext, mWidgetType, "S");
		int pagging = Preferences.getPaggingVal(mContext, mWidgetType);
		// The group, the stored page value and 50 go into the query URI.
		Uri CONTENT_URI = DataContract.Twitter.buildGroupUri(groupID, pagging, 50);
		mCursor = mContext.getContentResolver().query(CONTENT_URI, DataContract.TwitterQuery.PROJECTION, null, null, "created_at desc");
	}

}

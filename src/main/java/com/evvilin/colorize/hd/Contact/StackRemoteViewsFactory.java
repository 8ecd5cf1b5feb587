/*
 * Supplies the rows of the contacts widget's list. onDataSetChanged requeries the app's contact
 * provider and replaces the shared cursor. getViewAt binds each row's name, avatar and tap data
 * from that cursor, and onDestroy closes it.
 */
package com.evvilin.colorize.hd.Contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.core.Contact.ContactAPI;
import com.evvilin.core.DataContract;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Cursor mCursor;
	private Context mContext;
	private ContactAPI mContactApi;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		mContactApi = new ContactAPI(mContext, false);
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
		// There is no cursor until the first refresh, so the list starts with zero rows.
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_contact_list_item);
		if (mCursor.moveToPosition(position)) {
			rv.setTextViewText(R.id.displayname, mCursor.getString(DataContract.ContactQuery.DISPLAY_NAME));
			// The avatar is loaded by contact id each time a row is built.
			byte[] photo = mContactApi.loadAvatarData(mCursor.getLong(DataContract.ContactQuery._ID));
			// Missing or zero-length avatar data falls back to the placeholder picture.
			if (photo != null && photo.length > 0) {
				rv.setImageViewBitmap(R.id.photo, BitmapFactory.decodeByteArray(photo, 0, photo.length));
			} else {
				rv.setImageViewResource(R.id.photo, R.drawable.ic_contact_picture_light);
			}

			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			// The contact's lookup key becomes EDID, so the click template's broadcast tells which
			// contact was tapped.
			extras.putString("EDID", mCursor.getString(DataContract.ContactQuery.LOOKUP));
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return RemoteViewsFactory.getDefaultLoadingView(mContext);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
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
		if (mCursor != null) {
			// The previous cursor is closed before it is replaced.
			mCursor.close();
		}
		// No selection or sort order is given, so rows come in the provider's default order.
		mCursor = mContext.getContentResolver().query(DataContract.Contact.CONTENT_URI, DataContract.ContactQuery.PROJECTION, null, null, null);
	}
}

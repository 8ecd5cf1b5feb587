/*
 * Wraps one row of the merged timeline cursor by copying every column as a string. It then
 * rebuilds a Facebook or Twitter status item from the slice of columns that source occupies. The
 * source column tells callers which rebuild applies.
 */
package com.evvilin.core.TimeLine;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.evvilin.colorize.hd.WidgetDataType;
import com.evvilin.core.DataContract.FacebookQuery;
import com.evvilin.core.DataContract.TimeLineQuery;
import com.evvilin.core.DataContract.TwitterQuery;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Twitter.TwitterStatusItem;

import java.util.Arrays;

public class TimeLineStatusItem {

	public String id;
	private String source;
	private String[] row;

	public TimeLineStatusItem(Cursor cursor) {
		id = cursor.getString(TimeLineQuery._ID);
		source = cursor.getString(TimeLineQuery.SOURCE);
		// The row is copied so the item stays usable after the cursor moves on or closes.
		row = new String[cursor.getColumnCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = cursor.getString(i);
	}

	public boolean isTwitter() {
		return WidgetDataType.TWITTER.equals(source);
	}

	public boolean isFacebook() {
		return WidgetDataType.FACEBOOK.equals(source);
	}

	public TwitterStatusItem getTwitterStatusItem() {
		Cursor cursor = getRowCursor(TwitterQuery.PROJECTION, TimeLineQuery.TWITTER);
		TwitterStatusItem item = new TwitterStatusItem(cursor);
		cursor.close();
		return item;
	}

	public FacebookStatusItem getFacebookStatusItem() {
		Cursor cursor = getRowCursor(FacebookQuery.PROJECTION, TimeLineQuery.FACEBOOK);
		FacebookStatusItem item = new FacebookStatusItem(cursor);
		cursor.close();
		return item;
	}

	// The item's own row, as its source's provider returns it
	private Cursor getRowCursor(String[] projection, int offset) {
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		// Takes projection.length columns starting at offset; offset 5 with a 4-column projection
		// copies columns 5 to 8. If the row is shorter, copyOfRange pads the missing columns with
		// null.
		cursor.addRow(Arrays.copyOfRange(row, offset, offset + projection.length));
		cursor.moveToFirst();
		return cursor;
	}
}

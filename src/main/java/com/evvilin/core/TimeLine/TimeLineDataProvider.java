/*
 * Answers timeline queries by reading the Facebook and Twitter providers through the content
 * resolver. Each source row is copied into a wide row in which every source has its columns at its
 * own offset, plus shared id, source and creation-time columns. The merged rows are sorted by
 * creation time, cut to the limit from the URI, and followed by a MORE row when the limit was
 * reached.
 */
package com.evvilin.core.TimeLine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.WidgetDataType;
import com.evvilin.core.DataContract;
import com.evvilin.core.DataContract.FacebookQuery;
import com.evvilin.core.DataContract.TimeLineQuery;
import com.evvilin.core.DataContract.TwitterQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Read-only view merging the stored Facebook statuses and tweets, newest first.
 */
public abstract class TimeLineDataProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String groupID = DataContract.TimeLine.getGroupId(uri);
		// The limit comes from the URI and must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		int limit = Integer.valueOf(DataContract.TimeLine.getLimit(uri));
		// Group ids T, M and DM read Twitter alone, S reads both sources, and any other id reads
		// Facebook alone.
		boolean twitterOnly = groupID.equals("T") || groupID.equals("M") || groupID.equals("DM");
		List<String[]> rows = new ArrayList<String[]>();

		// The Facebook provider is asked for group S when the id is F; other ids are passed as
		// given.
		if (!twitterOnly)
			addRows(rows, DataContract.Facebook.buildGroupUri(groupID.equals("F") ? "S" : groupID, 300, 1, limit), FacebookQuery.PROJECTION,
					"created_time desc", WidgetDataType.FACEBOOK, TimeLineQuery.FACEBOOK, FacebookQuery.CREATED_TIME);
		// Likewise T becomes S for Twitter, while M and DM pass through unchanged.
		if (twitterOnly || groupID.equals("S"))
			addRows(rows, DataContract.Twitter.buildGroupUri(groupID.equals("T") ? "S" : groupID, 1, limit), TwitterQuery.PROJECTION,
					"created_at desc", WidgetDataType.TWITTER, TimeLineQuery.TWITTER, TwitterQuery.CREATED_TIME);

		Collections.sort(rows, new Comparator<String[]>() {
			@Override
			public int compare(String[] lhs, String[] rhs) {
				// Comparing rhs to lhs puts larger times, the newer rows, first; a row at 200
				// sorts before one at 100.
				return Long.valueOf(rhs[TimeLineQuery.CREATED_TIME]).compareTo(Long.valueOf(lhs[TimeLineQuery.CREATED_TIME]));
			}
		});

		MatrixCursor ret = new MatrixCursor(TimeLineQuery.PROJECTION);
		// Keeps the newest limit rows; with limit 20, 15 Facebook rows and 12 tweets, 20 of the 27
		// are kept.
		for (String[] row : rows.subList(0, Math.min(limit, rows.size())))
			ret.addRow(row);
		// The test is >=, so a merge of exactly limit rows also gets the MORE row, whose columns
		// other than _ID stay null.
		if (rows.size() >= limit) {
			String[] more = new String[TimeLineQuery.PROJECTION.length];
			more[TimeLineQuery._ID] = ACTION.MORE.toString();
			ret.addRow(more);
		}
		// The cursor watches this timeline URI, not the source URIs it was built from.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	/**
	 * Copies every source row except a MORE row. The id, source tag and creation time go to the
	 * shared columns, and the projected columns go from offset onward. createdTime is the index of
	 * the source column read as a long. A null cursor adds nothing.
	 */
	private void addRows(List<String[]> rows, Uri uri, String[] projection, String sortOrder, String source, int offset, int createdTime) {
		Cursor c = getContext().getContentResolver().query(uri, projection, null, null, sortOrder);
		if (c == null) return;
		while (c.moveToNext()) {
			// Dropping each source's own MORE row leaves at most one MORE row, the one added after
			// the cut.
			if (ACTION.MORE.toString().equals(c.getString(0))) continue;
			String[] row = new String[TimeLineQuery.PROJECTION.length];
			row[TimeLineQuery._ID] = c.getString(0);
			row[TimeLineQuery.SOURCE] = source;
			row[TimeLineQuery.CREATED_TIME] = String.valueOf(c.getLong(createdTime));
			for (int i = 0; i < projection.length; i++)
				row[offset + i] = c.getString(i);
			rows.add(row);
		}
		c.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Read-only URI " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only URI " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only URI " + uri);
	}
}

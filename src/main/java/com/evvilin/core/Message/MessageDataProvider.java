/*
 * Serves a read-only list of inbox SMS through a content URI: query asks getMessage for items read
 * from the system SMS inbox and copies each into a MatrixCursor row. Two preferences steer the
 * result, one limiting it to unread messages and one grouping messages per sender address.
 * markAllAsRead is a separate static helper that writes read=1 to unread inbox rows.
 */
package com.evvilin.core.Message;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.core.DataContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageDataProvider extends ContentProvider {

    protected        Context     mContext = null;
  
    private static final int URI_MESSAGE = 0;
  
    /**
     * Only the authority com.evvilin.colorize.hd.Message with path message matches; query throws
     * for any other URI.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = "com.evvilin.colorize.hd.Message";
        matcher.addURI(authority, "message", URI_MESSAGE);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        
    	// Keeps a context already set, otherwise takes the provider's own; getMessage and query
    	// depend on mContext being non-null.
    	if ( mContext == null )
  			mContext = getContext();

        return true;
    }
  
	/**
	 * Rows arrive newest first, so in thread mode the first row per address becomes that sender's
	 * item and each older row from it only raises thread_count; three messages from one address
	 * give one item with the newest body and thread_count raised by two. Outside thread mode items
	 * are stored by id, so each row is its own item.
	 */
	private List<MessageItem> getMessage(boolean isTheadMode) {

		boolean unreadOnly =  Preferences.getShowOnlyUnread(mContext);
		HashMap<String, MessageItem> messageMap = new HashMap<String, MessageItem>();

		try {
			String SMS_READ_COLUMN = "read";
			String WHERE_CONDITION = null;

			if ( unreadOnly ) 
				WHERE_CONDITION = SMS_READ_COLUMN + " = 0";

			String SORT_ORDER = "date DESC";
			int itemCount = 0;

			Cursor c = mContext.getContentResolver()
				.query(DataContract.Message.CONTENT_SMS_INBOX_URI, DataContract.MessageQuery.PROJECTION, WHERE_CONDITION, null, SORT_ORDER);
				
			if ( c != null ) {
				try {
					if (c.moveToFirst()) {
						do {
							String _address = c.getString(DataContract.MessageQuery.ADDRESS);

							MessageItem item = messageMap.get(_address);
							if( item == null ) {
								item = new MessageItem(c);
								messageMap.put(isTheadMode ? item.address : item.id, item);
								itemCount++;
								// Caps distinct items at 1000; rows merged into an existing item
								// do not count toward it.
								if ( itemCount >= 1000 )
									break;
							} else {
								item.addThreadItem();
								messageMap.remove(item.address);
								messageMap.put(item.address, item);
							}
							
						}
						while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		} catch ( Exception ex ) {
		}

		List<MessageItem> items = new ArrayList<MessageItem>();

		for(MessageItem object : messageMap.values()) {
			items.add(object);
		}
				
		messageMap.clear();
		// Sorting is needed because HashMap order is arbitrary; MessageItem orders by date, newest
		// first. A query error swallowed above leaves this list empty or partial.
		Collections.sort(items);

		return items;
	}


    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        assert uri.getPathSegments().isEmpty();

	        switch (URI_MATCHER.match(uri)) {
	        case URI_MESSAGE:
	        {
	        	boolean isThreadMode = Preferences.getSmsThread(mContext);
	            // Columns are filled by MessageQuery index, not by name, so the caller's
	            // projection must follow MessageQuery's column order and be long enough for every
	            // index; selection and sortOrder are ignored.
	            final MatrixCursor result = new MatrixCursor(projection);
				final List<MessageItem>  entries = getMessage(isThreadMode);

	            for (MessageItem item : entries) {
	                final Object[] row = new Object[projection.length];
	                row[DataContract.MessageQuery._ID] = item.id;
	                row[DataContract.MessageQuery.THREAD_ID] = item.thread_id;
	                row[DataContract.MessageQuery.ADDRESS] = item.address;
	                row[DataContract.MessageQuery.PERSON] = item.person;
	                row[DataContract.MessageQuery.BODY] = item.body;
	                row[DataContract.MessageQuery.READ] = item.read;
	                row[DataContract.MessageQuery.DATE] = item.date;
	                row[DataContract.MessageQuery.THREAD_COUNT] = item.thread_count;
	                result.addRow(row);
	            }

	            return result;
	        }
	        default:
	            throw new IllegalStateException("Unrecognized URI:" + uri);
	        }
        }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        assert uri.getPathSegments().size() == 1;
        return 1;
    }
    
	/**
	 * Sets read to 1 on every inbox row whose read is 0; any failure is swallowed, so callers get
	 * no sign of it.
	 */
	public static void markAllAsRead(Context context) {
		try {
			// Update all unread SMS messages
			ContentResolver cr = context.getContentResolver();
			Cursor cur = context.getContentResolver()
					.query(DataContract.Message.CONTENT_SMS_INBOX_URI,
							null, null, null, null);
			ContentValues values = new ContentValues();
			values.put(DataContract.MessageColumns.READ, "1");
			cur.close();
			cr.update(DataContract.Message.CONTENT_SMS_INBOX_URI, values,
					"read=0", null); 
		} catch ( Exception ex ) {
			
		}
	}
}

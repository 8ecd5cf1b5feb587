/*
 * Holds one SMS row as public fields, built from a cursor laid out by MessageQuery, and orders
 * items newest first so sorted lists put recent messages on top.
 */
package com.evvilin.core.Message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvilin.core.DataContract.MessageQuery;
import com.evvilin.core.Image.ImageCache;

public class MessageItem implements Comparable<MessageItem> {
	public Long date;
	public String id;
	public String thread_id;
	public String address;
	public String body;
	public int read;
	public String person;
	public long thread_count;

	public String photo;

	public String date_string;

	public MessageItem() {
		thread_count = 1;
	}

	public MessageItem(Cursor c) {
		id = c.getString(MessageQuery._ID);
		thread_id = c.getString(MessageQuery.THREAD_ID);
		address = c.getString(MessageQuery.ADDRESS);
		person = c.getString(MessageQuery.PERSON);
		body = c.getString(MessageQuery.BODY);
		read = c.getInt(MessageQuery.READ);
		date = c.getLong(MessageQuery.DATE);
		thread_count = c.getLong(MessageQuery.THREAD_COUNT);
	}

	/**
	 * Hashes address with ImageCache.hashKeyForDisk into a file path under the image cache
	 * directory.
	 */
	public Uri GetProfilePictureFilePath(Context context) {
		return Uri.parse(ImageCache.geCacheFilePath(context, address));
	}

	public void addThreadItem() {
		thread_count += 1;
	}


	/**
	 * Compares the other item's date to this one, so a date of 200 sorts before 100.
	 */
	@Override
	public int compareTo(MessageItem another) {

		return another.date.compareTo(date);
	}

}

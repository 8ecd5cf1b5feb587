package com.evvilin.core.Message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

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
		id = c.getString(0);
		thread_id = c.getString(1);
		address = c.getString(2);
		person = c.getString(3);
		body = c.getString(4);
		read = c.getInt(5);
		date = c.getLong(6);
		thread_count = c.getLong(7);
	}

	public Uri GetProfilePictureFilePath(Context context) {
		return Uri.parse(ImageCache.geCacheFilePath(context, address));
	}

	public void addThreadItem() {
		thread_count += 1;
	}


	@Override
	public int compareTo(MessageItem another) {

		return another.date.compareTo(date);
	}

}

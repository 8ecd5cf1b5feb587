/*
 * Holds one Twitter status or direct message, built from API JSON or from a stored row, and gives
 * the widget display helpers. The JSON constructor takes the id, time and the current user's
 * retweeted and favorited flags from the outer object. For a retweet, it takes the text, reply
 * data, author and media from the embedded original, and keeps the retweeter in retweetUserName
 * and retweetScreenName. The Cursor constructor reads columns by TwitterQuery index and leaves the
 * reply fields and isFavorited at their defaults.
 */
package com.evvilin.core.Twitter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.evvilin.core.DataContract.TwitterQuery;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Image.ImageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterStatusItem {

	public String id;
	public long createdTime;
	public String userId;
	public String userName;
	public String screenName;
	public String text;
	public String profileImageUrl;
	public boolean isRetweet;
	public String source;
	public boolean isRetweetedByMe;
	public String twitpicUrl;
	public String recipientId;
	public String recipientScreenName;
	public String retweetUserName;
	public String retweetScreenName;
	public String inReplyToStatusId;
	public String inReplyToScreenName;
	public String inReplyToUserId;
	public boolean isFavorited;

	public TwitterStatusItem(JSONObject json, boolean isDirectMessage) throws JSONException {
		id = json.getString("id_str");
		// The lock on the shared twitterFormatter is held for the parse, so this parse does not
		// overlap any other code that takes the same lock.
		synchronized (TimeUtils.twitterFormatter) {
			// Stored as milliseconds since the epoch.
			createdTime = TimeUtils.getTwitterTimeStamp(json.getString("created_at")).getTime();
		}
		isRetweetedByMe = json.optBoolean("retweeted");
		isFavorited = json.optBoolean("favorited");
		// A retweeted_status object is what marks a retweet; its absence means the outer object is
		// the status itself.
		JSONObject status = json.optJSONObject("retweeted_status");
		if (status != null) {
			isRetweet = true;
			// In a retweet, the outer "user" is the person who retweeted, not the author.
			retweetUserName = json.getJSONObject("user").optString("name");
			retweetScreenName = json.getJSONObject("user").optString("screen_name");
		} else {
			status = json;
		}
		text = status.optString("text");
		// getString gives null for a missing or JSON-null field, so absent values are stored as
		// null rather than as text.
		source = getString(status, "source");
		inReplyToStatusId = getString(status, "in_reply_to_status_id_str");
		inReplyToScreenName = getString(status, "in_reply_to_screen_name");
		inReplyToUserId = getString(status, "in_reply_to_user_id_str");
		recipientId = getString(status, "recipient_id_str");
		recipientScreenName = getString(status, "recipient_screen_name");

		// A direct message carries its author under "sender"; if that object is missing,
		// JSONException is thrown.
		JSONObject user = status.getJSONObject(isDirectMessage ? "sender" : "user");
		userId = user.getString("id_str");
		userName = user.optString("name");
		screenName = user.optString("screen_name");
		profileImageUrl = getString(user, "profile_image_url");

		JSONObject entities = status.optJSONObject("entities");
		JSONArray media = entities == null ? null : entities.optJSONArray("media");
		// Only the first media entry's URL is kept.
		if (media != null && media.length() > 0) {
			twitpicUrl = getString(media.getJSONObject(0), "media_url");
		}
	}

	public TwitterStatusItem(Cursor cursor) {
		// The cursor must use the TwitterQuery column order, because columns are read by those
		// fixed indexes.
		id = cursor.getString(TwitterQuery._ID);
		createdTime = cursor.getLong(TwitterQuery.CREATED_TIME);
		userId = cursor.getString(TwitterQuery.USERID);
		userName = cursor.getString(TwitterQuery.USERNAME);
		screenName = cursor.getString(TwitterQuery.SCREENNAME);
		text = cursor.getString(TwitterQuery.TEXT);
		profileImageUrl = cursor.getString(TwitterQuery.PROFILEIMAGEURL);
		// Booleans are stored as integers, and only 1 reads back as true.
		isRetweet = cursor.getInt(TwitterQuery.ISRETWEET) == 1;
		source = cursor.getString(TwitterQuery.SOURCE);
		isRetweetedByMe = cursor.getInt(TwitterQuery.ISRETWEETEDBYME) == 1;
		twitpicUrl = cursor.getString(TwitterQuery.TWITPICURL);
		recipientId = cursor.getString(TwitterQuery.RECIPIENT_ID);
		recipientScreenName = cursor.getString(TwitterQuery.RECIPIENT_SCREEN_NAME);
		retweetUserName = cursor.getString(TwitterQuery.RETWEETUSERNAME);
		retweetScreenName = cursor.getString(TwitterQuery.RETWEETSCREENNAME);
	}

	private static String getString(JSONObject json, String name) {
		// isNull is true for a missing key or a JSON null, and both give null here.
		return json.isNull(name) ? null : json.optString(name);
	}

	public String getId() {
		// Returns "" instead of null, so callers can use the value without a null check.
		return id == null ? "" : id;
	}

	public String getScreenName() {
		// Adds an "@" prefix: screenName "dev" gives "@dev".
		return "@" + screenName;
	}

	public String getUserName() {
		return userName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public Uri GetProfilePictureFilePath(Context context) {
		return Uri.parse(ImageCache.geProfileCacheFilePath(context, profileImageUrl));
	}

	public CharSequence getUpdateTime(Context context) {
		return TimeUtils.getRelativeTimeSpanString(context, createdTime);
	}

	public int getPictureVisibility() {
		// A picture counts as present only when the URL is non-null and non-empty.
		return twitpicUrl != null && !twitpicUrl.equals("") ? View.VISIBLE : View.GONE;
	}

	public Uri getPictureFilePath(Context context) {
		return Uri.parse(ImageCache.geCacheFilePath(context, twitpicUrl));
	}
}

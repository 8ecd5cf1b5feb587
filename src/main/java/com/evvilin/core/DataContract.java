/*
 * Defines the content URIs, column names and cursor projections for several content-provider
 * authorities, each formed by adding a suffix to one base authority. Each provider area pairs a
 * class with three parts: URI builders and path parsers, a columns interface of column-name
 * strings, and a query interface. The query interface holds a PROJECTION array plus int constants
 * that give each column's position in that array, so cursor reads go by index. Builders place ids
 * and options in path segments and a "limit" query parameter, and the matching getters read those
 * same positions back. mappingCursorValue copies a single cursor cell into an Object array by its
 * SQLite storage type.
 */
package com.evvilin.core;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class DataContract {
	
	/**
	 * Every authority below is this string plus a suffix, e.g. "com.evvilin.colorize.hd.GReader"
	 * for GMail.
	 */
	public static final String BASE_CONTENT_AUTHORITY = "com.evvilin.colorize.hd";
	
	/**
	 * Each int is the position of its column in PROJECTION, so reordering the array means
	 * renumbering the constants. The column names come from FacebookColumns.
	 */
	public interface GroupQuery {

		int _ID = 0;
		int NAME = 1;
		int UNREAD = 2;
		int BOOKMARK_ORDER = 3;
		
		String[] PROJECTION = { 
			
			BaseColumns._ID, 
			FacebookColumns.NAME,
			FacebookColumns.UNREAD,
			FacebookColumns.BOOKMARK_ORDER
			
		};
	}

	/**
	 * Builds and parses feed and subscription URIs under the ".GReader" authority. Implementing
	 * the column interfaces makes their names available as constants of this class.
	 */
	public static class GMail implements BaseColumns,
			FeedColumns, SubscriptionColumns {

		/**
		 * CONTENT_AUTHORITY is declared below but is a compile-time constant string, so Java
		 * inlines it here and this forward use sees the full authority.
		 */
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ GMail.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".GReader";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("feed").build();

		public static final Uri CONTENT_SUBSCRIPTION_URI = BASE_CONTENT_URI
				.buildUpon().appendPath("subscription").build();

		public static Uri buildFeedUri(final String subscriptionId,
				final int paging, final int limit) {
			return CONTENT_URI.buildUpon().appendPath(subscriptionId)
					.appendQueryParameter("limit",String.valueOf(paging*limit)).build();
		}

		/**
		 * The path segments are ["feed", id], so index 1 holds the id. A URI with no second
		 * segment, such as CONTENT_URI itself, makes get(1) throw IndexOutOfBoundsException.
		 */
		public static String getSubscriptionId(final Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		/**
		 * Returns the raw text, e.g. "50", or null when the parameter is absent; the caller parses
		 * it.
		 */
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
		/**
		 * Paging is signalled by the mere presence of "limit", so even "limit=0" counts as
		 * enabled.
		 */
		public static boolean getEnabledPagging(final Uri uri) {
			return uri.getQueryParameter("limit") != null;
		}
		
	}

	/**
	 * SubscriptionColumns.FAVICON_URL is not projected, so it has no index here.
	 */
	public interface SubscriptionQuery {

		int _ID = 0;
		int TITLE = 1;
		int CATEGORIES_ID = 2;
		int CATEGORIES_LABEL = 3;
		int SORTID = 4;
		int COUNT = 5;
		int FIRSTITEMMSEC = 6;
		int NEWESTITEMTIMESTAMPUSEC = 7;
		int HTML_URL = 8;

		String[] PROJECTION = {
				BaseColumns._ID, SubscriptionColumns.TITLE,
				SubscriptionColumns.CATEGORIES_ID,
				SubscriptionColumns.CATEGORIES_LABEL,
				SubscriptionColumns.SORTID,
				SubscriptionColumns.COUNT,
				SubscriptionColumns.FIRSTITEMMSEC,
				SubscriptionColumns.NEWESTITEMTIMESTAMPUSEC,
				SubscriptionColumns.HTML_URL };
	}

	/**
	 * Index 8 and index 9 are computed columns rather than stored ones; see the projection below.
	 */
	public interface FeedQuery {

		int _ID = 0;
		int SUBSCRIPTIONID = 1;
		int SUBSCRIPTIONNAME = 2;
		int CRAWLTIMEMSEC = 3;
		int TITLE = 4;
		int PUBLISHED = 5;
		int ALTERNATE_HREF = 6;
		int CONTENT = 7;
		int CONTENT_VISIBILITY = 8;
		int FAVICON = 9;
		int SHORT_CONTENT = 10;
		int HTML_URL = 11;
		 

		/**
		 * content_visibility is 8 when content is NULL or empty, because ifnull maps NULL to '',
		 * and 0 otherwise. favicon is subscriptionid read a second time under another name.
		 */
		String[] PROJECTION = {
				BaseColumns._ID,
				FeedColumns.SUBSCRIPTIONID,
				FeedColumns.SUBSCRIPTIONNAME,
				FeedColumns.CRAWLTIMEMSEC,
				FeedColumns.TITLE,
				FeedColumns.PUBLISHED,
				FeedColumns.ALTERNATE_HREF,
				FeedColumns.CONTENT,
				"CASE WHEN ifnull(" + FeedColumns.CONTENT + ",'') = '' THEN 8 ELSE 0 END as "
						+ FeedColumns.CONTENT_VISIBILITY,
				FeedColumns.SUBSCRIPTIONID+" as "+FeedColumns.FAVICON,
				FeedColumns.SHORT_CONTENT,
				FeedColumns.HTML_URL
		};
		
		/**
		 * Selects only _id, so of this interface's constants only _ID (0) applies to a cursor from
		 * this projection.
		 */
		String[] PROJECTION_FRAGMENT = {BaseColumns._ID};
	}

	/**
	 * Same URI layout and parsers as GMail, but under the ".Reader" authority, so its URIs resolve
	 * to a different provider.
	 */
	public static class Reader implements BaseColumns,
			FeedColumns, SubscriptionColumns {

		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Reader.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Reader";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("feed").build();

		public static final Uri CONTENT_SUBSCRIPTION_URI = BASE_CONTENT_URI
				.buildUpon().appendPath("subscription").build();

		public static Uri buildFeedUri(final String subscriptionId,
				final int paging, final int limit) {
			return CONTENT_URI.buildUpon().appendPath(subscriptionId)
					.appendQueryParameter("limit",String.valueOf(paging*limit)).build();
		}

		/**
		 * Segment 0 is "feed" and segment 1 is the subscription id placed by buildFeedUri.
		 */
		public static String getSubscriptionId(final Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
		public static boolean getEnabledPagging(final Uri uri) {
			return uri.getQueryParameter("limit") != null;
		}
		
	}
	
	/**
	 * Facebook items, groups and notifications under the ".Facebook" authority; CONTENT_AUTHORITY
	 * is again an inlined constant.
	 */
	public static class Facebook implements BaseColumns, FacebookColumns {

		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Facebook.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Facebook";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("facebook").build();
		
		public static final Uri CONTENT_GROUP_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("group").build();
		
		public static final Uri CONTENT_NOTIFICATION_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("notification").build();

		

		/**
		 * Example: groupId "g1", maxLength 140, paging 1, limit 30 gives
		 * .../facebook/g1/140?limit=30. The maxLength sits in segment 2, where getMaxLenght reads
		 * it.
		 */
		public static Uri buildGroupUri(final String groupId, final int maxLength,
				final int paging, final int limit) {
			return CONTENT_URI.buildUpon().appendPath(groupId)
					.appendPath(String.valueOf(maxLength))
					.appendQueryParameter("limit",String.valueOf(paging*limit)).build();
		}
		
		/**
		 * Builds a URI with no length segment and no limit, so getMaxLenght throws on it and
		 * getEnabledPagging returns false.
		 */
		public static Uri buildGroupUri(final String groupId) {
			return CONTENT_URI.buildUpon().appendPath(groupId).build();
		}

		/**
		 * Works for both buildGroupUri forms, since each puts the group id at segment 1 after
		 * "facebook".
		 */
		public static String getGroupId(final Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		/**
		 * Parses segment 2 as a decimal int. Non-numeric text throws NumberFormatException, and a
		 * URI from the one-argument builder throws IndexOutOfBoundsException.
		 */
		public static int getMaxLenght(final Uri uri) {
			return Integer.valueOf(uri.getPathSegments().get(2));
		}
		
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
		/**
		 * True only when the URI came from the four-argument builder, the one that adds "limit".
		 */
		public static boolean getEnabledPagging(final Uri uri) {
			return uri.getQueryParameter("limit") != null;
		}
	}
	
	/**
	 * NAME and LINK_NAME are both "name", so a LINK_NAME read returns the same column as NAME.
	 */
	public interface FacebookColumns {
		String TITLE = "title";
		String NAME = "name";
		String LINK_NAME = "name";
		String LINK_URL = "link";
		String APPLICATION = "application";
		String FROM_ID = "from_id";
		String FROM_NAME = "from_name";
		String FROM_CATEGORY = "from_category";
		String OBJECT_ID = "object_id";
		String MESSAGE = "message";
		String STORY = "story";
		String CAPTION = "caption";
		String DESCRIPTION = "description";
		String ICON = "icon";
		String TYPE = "type";
		String STATUS_TYPE = "status_type";
		String PICTURE = "picture";
		String SOURCE = "source";
		String CREATED_TIME = "created_time";
		String UPDATED_TIME = "updated_time";
		String LIKES = "likes";
		String COMMENTS = "comments";
		String PLACE = "place";
		String UNREAD = "unread";
		String BOOKMARK_ORDER = "bookmark_order";
		String GROUP_ID = "group_id";
		String TAG = "tag";
	}
	
	/**
	 * 23 columns, indices 0..22. This order also fixes the layout of the "fb_" block in
	 * TimeLineQuery, so changing it shifts every Twitter index there.
	 */
	public interface FacebookQuery {
		int _ID = 0;
		int FROM_ID = 1;
		int FROM_NAME = 2;
		int FROM_CATEGORY = 3;
		int CREATED_TIME = 4;
		int APPLICATION = 5;
		int OBJECT_ID = 6;
		int MESSAGE = 7;
		int STORY = 8;
		int LINK_NAME = 9;
		int LINK_URL = 10;
		int CAPTION = 11;
		int ICON = 12;
		int TYPE = 13;
		int STATUS_TYPE = 14;
		int PICTURE = 15;
		int DESCRIPTION = 16;
		int LIKES = 17;
		int COMMENTS = 18;
		int PLACE = 19;
		int GROUP_ID = 20;
		int SOURCE = 21;
		int TAG = 22;
		
		String[] PROJECTION = {
				BaseColumns._ID,
				FacebookColumns.FROM_ID,
				FacebookColumns.FROM_NAME,
				FacebookColumns.FROM_CATEGORY,
				FacebookColumns.CREATED_TIME,
				FacebookColumns.APPLICATION,
				FacebookColumns.OBJECT_ID,
				FacebookColumns.MESSAGE,
				FacebookColumns.STORY,
				FacebookColumns.LINK_NAME,
				FacebookColumns.LINK_URL,
				FacebookColumns.CAPTION,
				FacebookColumns.ICON,
				FacebookColumns.TYPE,
				FacebookColumns.STATUS_TYPE,
				FacebookColumns.PICTURE,
				FacebookColumns.DESCRIPTION,
				FacebookColumns.LIKES,
				FacebookColumns.COMMENTS,
				FacebookColumns.PLACE,
				FacebookColumns.GROUP_ID,
				FacebookColumns.SOURCE,
				FacebookColumns.TAG	
		};
		

		/**
		 * Only _id is selected, so only _ID (0) applies.
		 */
		String[] PROJECTION_FRAGMENT = {BaseColumns._ID};
	}
	
	/**
	 * Reads FacebookColumns names: LINK at index 2 is the "link" column and TITLE is "title".
	 */
	public interface NotificationQuery {
		int _ID = 0;
		int TITLE = 1;
		int LINK = 2;
		int CREATED_TIME = 3;
		int UNREAD = 4;
		
		String[] PROJECTION = {
				BaseColumns._ID,
				FacebookColumns.TITLE,
				FacebookColumns.LINK_URL,
				FacebookColumns.CREATED_TIME,
				FacebookColumns.UNREAD
		};
	}
	
	/**
	 * Twitter items under the ".Twitter" authority. The path is twitter/<groupId>, with an
	 * optional "limit".
	 */
	public static class Twitter implements BaseColumns, TwitterColumns {

		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Twitter.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Twitter";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("twitter").build();

		
		/**
		 * Example: groupId "home", paging 2, limit 20 gives .../twitter/home?limit=40.
		 */
		public static Uri buildGroupUri(final String groupId,
				final int paging, final int limit) {
			return CONTENT_URI.buildUpon().appendPath(groupId)
					.appendQueryParameter("limit",String.valueOf(paging*limit)).build();
		}
		
		public static Uri buildGroupUri(final String groupId) {
			return CONTENT_URI.buildUpon().appendPath(groupId).build();
		}

		/**
		 * Segment 1, after "twitter", is the group id from either buildGroupUri form.
		 */
		public static String getGroupId(final Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
		public static boolean getEnabledPagging(final Uri uri) {
			return uri.getQueryParameter("limit") != null;
		}

	}
	
	/**
	 * CREATED_TIME is "created_at" here, unlike "created_time" in FacebookColumns and
	 * TimeLineColumns. GROUP_ID is not part of TwitterQuery.PROJECTION.
	 */
	public interface TwitterColumns {
		String USERID = "userid";
		String USERNAME = "username";
		String SCREENNAME = "screenname";
		String PROFILEIMAGEURL = "profileimageurl";
		String TEXT = "text";
		String CREATED_TIME = "created_at";
		String ISRETWEET = "isretweet";
		String SOURCE = "source";
		String ISRETWEETEDBYME = "isretweetedbyme";
		String TWITPICURL = "twitpicurl";
		String RECIPIENT_ID = "recipient_id";
		String RECIPIENT_SCREEN_NAME = "recipient_screen_name";
		
		String RETWEETUSERNAME="retweetusername";
		String RETWEETSCREENNAME="retweetscreenname";
		
		String INREPLYTOSTATUSID = "inreplytostatusid";
		String INREPLYTOSCREENNAME = "inreplytoscreenname";
		String INREPLYTOUSERID = "inreplytouserid";
		String ISFAVORITED = "isfavorited";
		
		String GROUP_ID = "group_id";
		
		
		
		
	}
	

	/**
	 * 15 columns, indices 0..14. These also form the "tw_" block of TimeLineQuery in the same
	 * order. Note CREATED_TIME is index 1 here but 4 in FacebookQuery.
	 */
	public interface TwitterQuery {
		int _ID = 0;
		int CREATED_TIME = 1;
		int USERID = 2;
		int USERNAME = 3;
		int SCREENNAME = 4;
		int TEXT = 5;
		int PROFILEIMAGEURL = 6;
		int ISRETWEET = 7;
		int SOURCE = 8;
		int ISRETWEETEDBYME = 9;
		int TWITPICURL = 10;
		int RECIPIENT_ID = 11;
		int RECIPIENT_SCREEN_NAME = 12;
		int RETWEETUSERNAME = 13;
		int RETWEETSCREENNAME = 14;
		
		
		
		
		

		String[] PROJECTION = { 
				
				BaseColumns._ID, 
				TwitterColumns.CREATED_TIME,
				TwitterColumns.USERID, 
				TwitterColumns.USERNAME,
				TwitterColumns.SCREENNAME,
				TwitterColumns.TEXT, 
				TwitterColumns.PROFILEIMAGEURL,
				TwitterColumns.ISRETWEET,
				TwitterColumns.SOURCE,
				TwitterColumns.ISRETWEETEDBYME,
				TwitterColumns.TWITPICURL,
				TwitterColumns.RECIPIENT_ID,
				TwitterColumns.RECIPIENT_SCREEN_NAME,
				TwitterColumns.RETWEETUSERNAME,
				TwitterColumns.RETWEETSCREENNAME
				
				};
		
		String[] PROJECTION_FRAGMENT = {BaseColumns._ID};
	}
	
	/**
	 * Task rows under the ".Queue" authority. Unlike the other builders, the limit is used as
	 * given rather than multiplied by a page number.
	 */
	public static class TaskQueue implements BaseColumns {

		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ TaskQueue.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Queue";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("task").build();

		
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
		public static Uri buildUri(final int limit) {
			return CONTENT_URI.buildUpon().appendQueryParameter("limit",String.valueOf(limit)).build();
		}

	}

	/**
	 * CACHE_DAY maps to the column "day". STATUS is not projected by TaskQueueQuery.
	 */
	public interface TaskQueueColumns {
		String TYPE = "type";
		String TASK = "task";
		String CACHE_DAY = "day";
		String STATUS = "status";
	}

	/**
	 * Index constants match the four-entry PROJECTION order.
	 */
	public interface TaskQueueQuery {
		
		int _ID = 0;
		int TYPE = 1;
		int TASK = 2;
		int CACHE_DAY = 3;
		
		
		String[] PROJECTION = { 
				
				BaseColumns._ID, 
				TaskQueueColumns.TYPE,
				TaskQueueColumns.TASK,
				TaskQueueColumns.CACHE_DAY
				};
	}

	/**
	 * Pairs this app's ".Message" authority with URIs of the system SMS provider.
	 */
	public static class Message implements BaseColumns, MessageColumns {

		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Message.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Message";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("message").build();
		
		public static final Uri CONTENT_SMS_URI = Uri.parse("content://sms");
		
		public static final Uri CONTENT_SMS_INBOX_URI = Uri.withAppendedPath(
				CONTENT_SMS_URI, "inbox");

	}

	public interface MessageColumns {

		String THREAD_ID = "thread_id";
		String ADDRESS = "address";
		String PERSON = "person";
		String BODY = "body";
		String READ = "read";
		String DATE = "date";

		String THREAD_COUNT = "thread_count";
	}

	/**
	 * Three entries are computed in SQL: READ is rewritten by a CASE expression and THREAD_COUNT
	 * is a literal.
	 */
	public interface MessageQuery {
		int _ID = 0;
		int THREAD_ID = 1;
		int ADDRESS = 2;
		int PERSON = 3;
		int BODY = 4;
		/**
		 * Since NULL = 0 is not true in SQL, a NULL read value falls to ELSE and yields 0, the
		 * same as any non-zero value.
		 */
		int READ = 5;
		int DATE = 6;

		/**
		 * Every row reports thread_count 1 from the "1 AS" alias, whatever the thread holds.
		 */
		int THREAD_COUNT = 7;

		// unread messages map to 8 in the read column
		String[] PROJECTION = { BaseColumns._ID, MessageColumns.THREAD_ID,
				MessageColumns.ADDRESS, MessageColumns.PERSON,
				MessageColumns.BODY,
				"CASE WHEN " + MessageColumns.READ + " = 0 THEN 8 ELSE 0 END as " + MessageColumns.READ,
				MessageColumns.DATE,
				"1 AS " + MessageColumns.THREAD_COUNT };
	}

	/**
	 * NEWESTITEMTIMESTAMPUSEC and HTML_URL use camel-case column names. HTML_URL is the same
	 * string as FeedColumns.HTML_URL.
	 */
	public interface SubscriptionColumns {
		String TITLE = "title";
		String CATEGORIES_ID = "categories_id";
		String CATEGORIES_LABEL = "categories_label";

		String SORTID = "sortid";
		String COUNT = "count";
		String FIRSTITEMMSEC = "firstitemmsec";
		String NEWESTITEMTIMESTAMPUSEC = "newestItemTimestampUsec";
		String HTML_URL = "htmlUrl";
		String FAVICON_URL = "faviconUrl";
	}

	/**
	 * CONTENT_VISIBILITY and FAVICON are aliases produced by FeedQuery's projection, not stored
	 * columns. READ is never projected there.
	 */
	public interface FeedColumns {
		

		String SUBSCRIPTIONID = "subscriptionid";
		String SUBSCRIPTIONNAME = "subscriptionname";
		String CRAWLTIMEMSEC = "crawltimemsec";
		String TITLE = "title";
		String PUBLISHED = "published";
		String ALTERNATE_HREF = "alternate_href";
		String CONTENT = "content";
		String CONTENT_VISIBILITY="content_visibility";
		String FAVICON = "favicon";
		String SHORT_CONTENT = "short_content";
		String HTML_URL = "htmlUrl";
		String READ = "read";
	}
	
	/**
	 * Copies column index of the cursor's current row into rows[index], choosing the getter by the
	 * value's storage type. The caller must position the cursor on a row and size rows beyond
	 * index.
	 */
	public static void mappingCursorValue(final Cursor c, final Object[] rows, final int index) {
		  // getType is called again in each else-if, once per branch tested.
		  if (c.getType(index) == Cursor.FIELD_TYPE_STRING) {
            rows[index] = c.getString(index);
		  }
            else if (c.getType(index) == Cursor.FIELD_TYPE_BLOB) {
            	
            	rows[index] = c.getBlob(index);
            	

            } else if (c.getType(index) == Cursor.FIELD_TYPE_FLOAT) {

            	// A REAL value is read with getFloat, so it is stored as a Float, narrowed from
            	// SQLite's double.
            	rows[index] = c.getFloat(index);
            }
            else if (c.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            	// Any INTEGER, however small, is stored as a Long, so readers of rows must cast to
            	// Long.
            	rows[index] = c.getLong(index);
            }
            else {
            	// Only FIELD_TYPE_NULL remains at this point, and it is read through getString.
            	rows[index] = c.getString(index);
            }
	}
	
	/**
	 * Calendar, month, agenda and day URIs under the ".Calendar" authority. Each builder puts
	 * startDay at segment 1 and the day count in "limit".
	 */
	public static class Calendar implements BaseColumns, CalendarColumns, AgendaColumns {

		
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Calendar.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Calendar";

		/**
		 * String keys, not URI parts; no method in this class reads them.
		 */
		public static final String EXTRA_EVENT_BEGIN_TIME = "beginTime";
		public static final String EXTRA_EVENT_END_TIME = "endTime";
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("calendar").build();
		
		public static final Uri CONTENT_MONTH_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("month").build();
		
		public static final Uri CONTENT_AGENDA_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("agenda").build();
		
		public static final Uri CONTENT_DAY_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("days").build();

		/**
		 * Example: startDay 100, showDay 7 gives .../calendar/100?limit=7.
		 */
		public static Uri buildCalendarUri(final long startDay,final int showDay) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(startDay))
					.appendQueryParameter("limit",String.valueOf(showDay)).build();
		}
		
		/**
		 * Example: startDay 100, showDay 7, includeEmptyDay true gives
		 * .../agenda/100/true?limit=7. Only this builder adds segment 2.
		 */
		public static Uri buildAgendaUri(final long startDay,final int showDay,
				final boolean includeEmptyDay) {
			return CONTENT_AGENDA_URI.buildUpon().appendPath(String.valueOf(startDay))
					.appendPath(String.valueOf(includeEmptyDay)).
					appendQueryParameter("limit",String.valueOf(showDay)).build();
		}

		public static Uri buildDayUri(final long startDay,final int showDay) {
			return CONTENT_DAY_URI.buildUpon().appendPath(String.valueOf(startDay))
					.appendQueryParameter("limit",String.valueOf(showDay)).build();
		}
		
		public static Uri buildMonthUri(final long startDay,final int showDay) {
			return CONTENT_MONTH_URI.buildUpon().appendPath(String.valueOf(startDay))
					.appendQueryParameter("limit",String.valueOf(showDay)).build();
		}
		
		/**
		 * Parses segment 1 as a long, which holds startDay for all four builders. Non-numeric text
		 * throws NumberFormatException.
		 */
		public static long getStartTime(final Uri uri) {
			return Long.valueOf(uri.getPathSegments().get(1));
		}
		
		/**
		 * Boolean.valueOf yields true only for "true" in any letter case, and false for anything
		 * else. Non-agenda URIs have no segment 2, so get(2) throws IndexOutOfBoundsException.
		 */
		public static boolean getIncludeEmptyDay(final Uri uri) {
			return Boolean.valueOf(uri.getPathSegments().get(2));
		}
		
		public static String getLimit(final Uri uri) {
			return uri.getQueryParameter("limit");
		}
		
	}
	
	/**
	 * Seven repeated slots, each holding a day, event, color, time and font color, plus four
	 * row-kind and month columns.
	 */
	public interface CalendarColumns {
		String DAY1 = "day1";
		String EVENT1 = "event1";
		String COLOR1 = "color1";
		String TIME1 = "time1";
		
		String FONT_COLOR1 = "font_color1";
		

		String DAY2 = "day2";
		String EVENT2 = "event2";
		String COLOR2 = "color2";
		String TIME2 = "time2";
		
		String FONT_COLOR2 = "font_color2";
		
		String DAY3 = "day3";
		String EVENT3 = "event3";
		String COLOR3 = "color3";
		String TIME3 = "time3";
		
		String FONT_COLOR3 = "font_color3";
		

		String DAY4 = "day4";
		String EVENT4 = "event4";
		String COLOR4 = "color4";
		String TIME4 = "time4";
		
		String FONT_COLOR4 = "font_color4";
		

		String DAY5 = "day5";
		String EVENT5 = "event5";
		String COLOR5 = "color5";
		String TIME5 = "time5";
		
		String FONT_COLOR5 = "font_color5";
		

		String DAY6 = "day6";
		String EVENT6 = "event6";
		String COLOR6 = "color6";
		String TIME6 = "time6";
		
		String FONT_COLOR6 = "font_color6";
		

		String DAY7 = "day7";
		String EVENT7 = "event7";
		String COLOR7 = "color7";
		String TIME7 = "time7";
		
		String FONT_COLOR7 = "font_color7";
		
		String ISHEADER = "isheader";
		String ISDAYITEM = "isdayitem";
		String MONTH = "month";
		String ISAGENDA = "isAgenda";
	}
	
	/**
	 * Slot n (1..7) starts at 5 + 5*(n-1), e.g. DAY3 = 15, EVENT3 = 16, FONT_COLOR3 = 19;
	 * FONT_COLOR7 = 39 is the last of 40 columns.
	 */
	public interface CalendarQuery {
		int _ID = 0;
		
		int ISAGENDA = 1;
		int MONTH = 2;
		int ISHEADER = 3;
		int ISDAYITEM = 4;
		
		int DAY1 = 5;
		int EVENT1 = 6;
		int COLOR1 = 7;
		int TIME1 = 8;
		
		int FONT_COLOR1 = 9;
		
		int DAY2 = 10;
		int EVENT2 = 11;
		int COLOR2 = 12;
		int TIME2 = 13;
		
		int FONT_COLOR2 = 14;
		

		int DAY3 = 15;
		int EVENT3 = 16;
		int COLOR3 = 17;
		int TIME3 = 18;
		
		int FONT_COLOR3 = 19;
		
		
		int DAY4 = 20;
		int EVENT4 = 21;
		int COLOR4 = 22;
		int TIME4 = 23;
		
		int FONT_COLOR4 = 24;
		

		int DAY5 = 25;
		int EVENT5 = 26;
		int COLOR5 = 27;
		int TIME5 = 28;
		
		int FONT_COLOR5 = 29;
		

		int DAY6 = 30;
		int EVENT6 = 31;
		int COLOR6 = 32;
		int TIME6 = 33;
		
		int FONT_COLOR6 = 34;
		

		int DAY7 = 35;
		int EVENT7 = 36;
		int COLOR7 = 37;
		int TIME7 = 38;
		
		int FONT_COLOR7 = 39;
		
		
		/**
		 * Must keep the order above: four header columns after _id, then the five-column group for
		 * each slot 1..7.
		 */
		String[] PROJECTION = { 
				
				BaseColumns._ID, 		
				CalendarColumns.ISAGENDA,
				CalendarColumns.MONTH,
				CalendarColumns.ISHEADER,
				CalendarColumns.ISDAYITEM,
				
				CalendarColumns.DAY1,
				CalendarColumns.EVENT1,
				CalendarColumns.COLOR1,
				CalendarColumns.TIME1,
				CalendarColumns.FONT_COLOR1,
				
				
				CalendarColumns.DAY2,
				CalendarColumns.EVENT2,
				CalendarColumns.COLOR2,
				CalendarColumns.TIME2,
				
				CalendarColumns.FONT_COLOR2,
				

				CalendarColumns.DAY3,
				CalendarColumns.EVENT3,
				CalendarColumns.COLOR3,
				CalendarColumns.TIME3,
				
				CalendarColumns.FONT_COLOR3,
				

				CalendarColumns.DAY4,
				CalendarColumns.EVENT4,
				CalendarColumns.COLOR4,
				CalendarColumns.TIME4,
				
				CalendarColumns.FONT_COLOR4,
				

				CalendarColumns.DAY5,
				CalendarColumns.EVENT5,
				CalendarColumns.COLOR5,
				CalendarColumns.TIME5,
				
				CalendarColumns.FONT_COLOR5,
			
				CalendarColumns.DAY6,
				CalendarColumns.EVENT6,
				CalendarColumns.COLOR6,
				CalendarColumns.TIME6,
				
				CalendarColumns.FONT_COLOR6,
			

				CalendarColumns.DAY7,
				CalendarColumns.EVENT7,
				CalendarColumns.COLOR7,
				CalendarColumns.TIME7,
				
				CalendarColumns.FONT_COLOR7
		};
	}
	
/**
 * Contact rows under the ".Contact" authority. The path has no builders or parsers, only
 * CONTENT_URI.
 */
public static class Contact implements BaseColumns, ContactColumns {

		
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
				+ Contact.CONTENT_AUTHORITY);

		public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".Contact";

		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("contact").build();

		
	}

public interface ContactColumns {
	String DISPLAY_NAME = "display_name";
	String LOOKUP = "lookup";
	String STARRED = "starred";
	String HAS_PHONE_NUMBER = "has_phone_number";
	String PHOTO_ID = "photo_id";
}

/**
 * Index constants follow the six-entry PROJECTION order.
 */
public interface ContactQuery {
	
	int _ID = 0;
	int DISPLAY_NAME = 1;
	int LOOKUP = 2;
	int STARRED = 3;
	int HAS_PHONE_NUMBER = 4;
	int PHOTO_ID = 5;
	
	
	String[] PROJECTION = { 
			
			BaseColumns._ID, 
			ContactColumns.DISPLAY_NAME,
			ContactColumns.LOOKUP,
			ContactColumns.STARRED,
			ContactColumns.HAS_PHONE_NUMBER,
			ContactColumns.PHOTO_ID
			
	};
}

public interface DayColumns {
	String day = "day";
	String header = "header";
}

/**
 * There is no _id column: day sits at index 0 and header at 1.
 */
public interface DayQuery {
	int DAY = 0;
	int HEADER = 1;
	
	String[] PROJECTION = { 
			
			DayColumns.day, 
			DayColumns.header
			
	};
}

/**
 * HEADER and TITLE share their strings with DayColumns.header and FacebookColumns/FeedColumns
 * TITLE.
 */
public interface AgendaColumns {
	String STARTDAY = "startday";
	String COLOR = "color";
	String TITLE = "title";
	String HEADER = "header";
	String TIME = "time";
	String ISREPEAT = "isrepeat";
	String ISALLDAY = "isallday";
}

/**
 * Mixes ISAGENDA and ISHEADER from CalendarColumns with AgendaColumns. The indices 0..9 match the
 * array order, including its trailing comma.
 */
public interface AgendarQuery {
	int _ID = 0;		
	int ISAGENDA = 1;
	int COLOR = 2;
	int TITLE = 3;
	int STARTDAY = 4;
	int ISHEADER = 5;
	int HEADER = 6;
	int ISREPEAT = 7;
	int ISALLDAY = 8;
	int TIME = 9;
	
	String[] PROJECTION = { 
			
			BaseColumns._ID, 		
			CalendarColumns.ISAGENDA,			
			AgendaColumns.COLOR,
			AgendaColumns.TITLE,
			AgendaColumns.STARTDAY,
			
			CalendarColumns.ISHEADER,
			AgendaColumns.HEADER,
			AgendaColumns.ISREPEAT,
			AgendaColumns.ISALLDAY,
			AgendaColumns.TIME,
	};
}

/**
 * Merged Facebook and Twitter rows under the ".TimeLine" authority. Its private buildProjection is
 * reachable from TimeLineQuery because both are nested in DataContract.
 */
public static class TimeLine implements BaseColumns, TimeLineColumns {

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ TimeLine.CONTENT_AUTHORITY);

	public static final String CONTENT_AUTHORITY = BASE_CONTENT_AUTHORITY + ".TimeLine";

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
			.appendPath("timeline").build();

	/**
	 * Example: groupId "all", paging 3, limit 10 gives .../timeline/all?limit=30.
	 */
	public static Uri buildGroupUri(final String groupId,
			final int paging, final int limit) {
		return CONTENT_URI.buildUpon().appendPath(groupId)
				.appendQueryParameter("limit",String.valueOf(paging*limit)).build();
	}

	/**
	 * Segment 1, after "timeline", is the group id.
	 */
	public static String getGroupId(final Uri uri) {
		return uri.getPathSegments().get(1);
	}

	public static String getLimit(final Uri uri) {
		return uri.getQueryParameter("limit");
	}

	// The Facebook and Twitter columns side by side, prefixed "fb_" and "tw_"
	private static String[] buildProjection() {
		// With 23 Facebook and 15 Twitter columns, TWITTER is 26 and the array length is 26 + 15 =
		// 41.
		String[] columns = new String[TimeLineQuery.TWITTER + TwitterQuery.PROJECTION.length];
		// _ID, SOURCE and CREATED_TIME resolve through BaseColumns and TimeLineColumns to "_id",
		// "source" and "created_time".
		columns[TimeLineQuery._ID] = _ID;
		columns[TimeLineQuery.SOURCE] = SOURCE;
		columns[TimeLineQuery.CREATED_TIME] = CREATED_TIME;
		// Facebook columns fill indices 3..25, e.g. "_id" becomes "fb__id" at 3 and "message"
		// becomes "fb_message" at 10.
		for (int i = 0; i < FacebookQuery.PROJECTION.length; i++)
			columns[TimeLineQuery.FACEBOOK + i] = "fb_" + FacebookQuery.PROJECTION[i];
		// Twitter columns fill indices 26..40, e.g. "created_at" becomes "tw_created_at" at 27 and
		// "text" becomes "tw_text" at 31.
		for (int i = 0; i < TwitterQuery.PROJECTION.length; i++)
			columns[TimeLineQuery.TWITTER + i] = "tw_" + TwitterQuery.PROJECTION[i];
		return columns;
	}
}

public interface TimeLineColumns {
	String SOURCE = "source";
	String CREATED_TIME = "created_time";
}

// One row per Facebook status or tweet: its source ("F"/"T"), its time, then its own row in FacebookQuery or TwitterQuery order
public interface TimeLineQuery {
	/**
	 * _ID, SOURCE and CREATED_TIME match the first three entries set by buildProjection.
	 */
	int _ID = 0;
	int SOURCE = 1;
	int CREATED_TIME = 2;
	int FACEBOOK = 3;
	/**
	 * Evaluates to 3 + 23 = 26. An array length is not a constant expression, so this is assigned
	 * at class initialization in declaration order.
	 */
	int TWITTER = FACEBOOK + FacebookQuery.PROJECTION.length;

	/**
	 * buildProjection reads TWITTER, so TWITTER must stay declared above this field. Declared
	 * below, it would still be 0 here, the array would be too short and the Facebook loop would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	String[] PROJECTION = TimeLine.buildProjection();
}

}

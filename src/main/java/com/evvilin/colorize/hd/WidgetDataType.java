/*
 * String codes placed in the "EDT" extra of widget intents and used to name data kinds. Several
 * codes share one value: "S" for both news-feed codes and the tweet code, "A" for the four
 * all-feed and task codes, and "M" for Twitter mentions and messages. A code is therefore only
 * meaningful together with the widget or source it comes from.
 */
package com.evvilin.colorize.hd;

public interface WidgetDataType {	
	public final static String NEWFEED = "NEWFEED";
	
	public final static String CALENDAR = "CALENDAR";
	
	public final static String MESSAGE_PROFILE = "MP";
	
	public final static String FACEBOOK_NEWFEED = "S";
	public final static String FACEBOOK_PROFILE = "P";
	public final static String FACEBOOK = "F";		
	
	public final static String TIMELINE_NEWFEED = "S";
	
	public final static String AGENDA = "AGENDA";
	public final static String AGENDA_NEW_EVENT = "AGENDA_NEW";
	
	public final static String TWITTER = "T";
	public final static String TWITTER_TWEET = "S";
	public final static String TWITTER_PROFILE = "TWP";
	public final static String TWITTER_MENTIONS = "M";
	public final static String TWITTER_DIRECTMESSAGE = "DM";
	public final static String TWITTER_DIRECTMESSAGE_SEND = "DMS";	
	public final static String TWITTER_BUG_REPORT = "BUG";	

	public final static String GMAIL_ALL_FEED = "A";	
	
	public final static String GREADER_ALL_FEED = "A";
	public final static String GREADER = "GREADER";
	
	public final static String TASK_ALL = "A";
	
	public final static String MESSAGE = "M";
	
	public final static String SMS_MESSAGE = "SMS";
	public final static String TWEET = "TWEET";	
}

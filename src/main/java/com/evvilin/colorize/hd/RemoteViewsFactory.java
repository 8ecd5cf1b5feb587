/*
 * Fills widget RemoteViews rows from a Facebook item, a Twitter item or the current agenda cursor
 * row, and builds a standalone loading view. Each fill method sets text and visibility, then sets
 * font sizes as the per-widget font-size preference plus fixed offsets, and sets colors from
 * Preferences. It then attaches fill-in intents whose "EDID" and "EDT" extras tell the tap handler
 * what was touched. In stack mode, Facebook and Twitter rows also wire refresh, post and menu
 * buttons, each carrying an action string from BroadcastReceiver.getAction. The caller supplies an
 * rv already inflated with the matching layout; the methods only change it.
 */
package com.evvilin.colorize.hd;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.DataContract.AgendarQuery;
import com.evvilin.core.Facebook.StoryType;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Settings;
import com.evvilin.core.Twitter.TwitterStatusItem;

public class RemoteViewsFactory {

	/**
	 * Each optional field (message, link name, description, likes, comments) gets text only when
	 * its visibility flag is VISIBLE. Its visibility is always applied from the item, so a hidden
	 * field takes the item's own GONE or INVISIBLE value.
	 */
	public static void getFacebookView(Context context, RemoteViews rv, FacebookStatusItem item, WidgetType widgetType, boolean isStack) {		
		if (item.getStoryType() == StoryType.SHARED_STORY) {
			rv.setInt(R.id.facebook_link_layout, "setBackgroundResource", R.drawable.facebook_shared);
		}
		else {
			rv.setInt(R.id.facebook_link_layout, "setBackgroundResource", R.drawable.transparent);
		}
		
		// Any exception while resolving or setting the profile picture URI is swallowed, so the
		// rest of the row is still filled and the image view keeps whatever the layout gave it.
		try {
			rv.setImageViewUri(R.id.facebook_profile_image, item.GetProfilePictureFilePath(context));			
		} catch (Exception e) {

		}
		
		// The title receives both the name color and the content color, so the item returns the
		// already-colored title text rather than this method coloring the view.
		rv.setTextViewText(R.id.facebook_user_name, item.getTitle(Preferences.getCustomNameFontColor(context, widgetType), Preferences.getCustomContentFontColor(context, widgetType)));
		if (item.getMessageVisibility() == View.VISIBLE) {
			rv.setTextViewText(R.id.facebook_message, item.getMessage());
		}
		rv.setViewVisibility(R.id.facebook_message, item.getMessageVisibility());
		
		if (item.getLinkNameVisibility() == View.VISIBLE) {
			rv.setTextViewText(R.id.facebook_link_text, item.getLinkName());
		}
		rv.setViewVisibility(R.id.facebook_link_text, item.getLinkNameVisibility());
		
		if (item.getDescriptionVisibility() == View.VISIBLE) {
			rv.setTextViewText(R.id.facebook_link_descripton, item.getDescription());
		}
		rv.setViewVisibility(R.id.facebook_link_descripton, item.getDescriptionVisibility());
		
		// Only one of the two date views receives the time text; the other is set GONE, depending
		// on whether the widget shows the date on top.
		if (Preferences.getDateOnTopVal(context, widgetType)) {
			rv.setViewVisibility(R.id.facebook_date, View.GONE);
			rv.setTextViewText(R.id.facebook_date_top, item.getUpdateTime(context));
		}
		else {
			rv.setViewVisibility(R.id.facebook_date_top, View.GONE);
			rv.setTextViewText(R.id.facebook_date, item.getUpdateTime(context));
		}
		
		if (item.getLikesVisibility() == View.VISIBLE) {
			rv.setTextViewText(R.id.facebook_like, item.getLikes());
		}
		rv.setViewVisibility(R.id.facebook_like, item.getLikesVisibility());
		
		if (item.getCommentVisibility() == View.VISIBLE) {
			rv.setTextViewText(R.id.facebook_comment, item.getComment());
		}
		rv.setViewVisibility(R.id.facebook_comment, item.getCommentVisibility());
		
		// In stack mode, the three buttons get fill-in intents whose EDID is an action string
		// rather than an item id, with EDT "F". For example, tapping refresh delivers the SYNC
		// action for this widget type, and the handler tells it apart from a row tap by that
		// value.
		if (isStack) {
			Settings.applyStackTheme(context, rv, widgetType, Preferences.getDarkIconVal(context, widgetType));
			
			Intent refreshIntent = new Intent();
  		   	Bundle refreshExtras = new Bundle();
  		   	refreshExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.SYNC));
  		   	refreshExtras.putString("EDT",WidgetDataType.FACEBOOK);			    			   	
  		   	refreshIntent.putExtras(refreshExtras);		   
  		   	rv.setOnClickFillInIntent(R.id.refresh_button, refreshIntent);
  		   	
  		   	Intent postIntent = new Intent();
  		   	Bundle postExtras = new Bundle();
  		   	postExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.POST));
  		   	postExtras.putString("EDT",WidgetDataType.FACEBOOK);			    			   	
  		   	postIntent.putExtras(postExtras);		   
  		   	rv.setOnClickFillInIntent(R.id.post_button, postIntent);
  		   	
  		   	Intent menuIntent = new Intent();
  		   	Bundle menuExtras = new Bundle();
  		   	menuExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.MENU));
  		   	menuExtras.putString("EDT",WidgetDataType.FACEBOOK);			    			   	
  		   	menuIntent.putExtras(menuExtras);		   
  		   	rv.setOnClickFillInIntent(R.id.menu_button, menuIntent);	
  		   					
			rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
			rv.setViewVisibility(R.id.post_button, View.VISIBLE);
			rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
		}
		else {
			// In list mode, the row gets the highlight background instead of the stack theme and
			// the buttons. The link picture is shown only here.
			Preferences.applyHighlight(context, rv, R.id.item_layout, widgetType);
			
			if (item.getPictureVisibility() == View.VISIBLE) {
				rv.setImageViewUri(R.id.facebook_link_image, item.getPictureFilePath(context));
			}
			rv.setViewVisibility(R.id.facebook_link_image, item.getPictureVisibility());	
			rv.setViewVisibility(R.id.item_content, View.VISIBLE);
		}
		
		// Sizes are offsets from the stored preference. For a preference of 4, the name, message,
		// link and description are 14, both date views are 10, and likes and comments are 12.
		int fontSize = Preferences.getFontSizeVal(context, widgetType); 
		
		rv.setFloat(R.id.facebook_user_name, "setTextSize", fontSize + 10);	
		rv.setFloat(R.id.facebook_message, "setTextSize", fontSize + 10);	
		rv.setFloat(R.id.facebook_link_text, "setTextSize", fontSize + 10);	
		rv.setFloat(R.id.facebook_link_descripton, "setTextSize",  fontSize + 10);	
		
		rv.setFloat(R.id.facebook_date, "setTextSize", fontSize + 6);
		rv.setFloat(R.id.facebook_date_top, "setTextSize", fontSize + 6);
		
		rv.setFloat(R.id.facebook_comment, "setTextSize", fontSize + 8);
		rv.setFloat(R.id.facebook_like, "setTextSize", fontSize + 8);
		
		// The message and description share the content color, both date views share the date
		// color, and likes and comments share the like color.
		rv.setInt(R.id.facebook_message, "setTextColor", Preferences.getCustomContentFontColor(context, widgetType));
		rv.setInt(R.id.facebook_link_descripton, "setTextColor", Preferences.getCustomContentFontColor(context, widgetType));
		rv.setInt(R.id.facebook_date, "setTextColor", Preferences.getCustomDateFontColor(context, widgetType));
		rv.setInt(R.id.facebook_date_top, "setTextColor", Preferences.getCustomDateFontColor(context, widgetType));
		
		rv.setInt(R.id.facebook_like, "setTextColor", Preferences.getCustomLikeFontColor(context, widgetType));
		rv.setInt(R.id.facebook_comment, "setTextColor", Preferences.getCustomLikeFontColor(context, widgetType));
        
		// A row tap is wired only when the item id is non-empty. The tap then delivers the id as
		// EDID with EDT "F".
		if (!item.getId().equals("")) {
	        Intent fillInIntent = new Intent();
   		   	Bundle extras = new Bundle();
   		   	extras.putString("EDID", item.getId());
   		   	extras.putString("EDT",WidgetDataType.FACEBOOK);			    			   	
   		   	fillInIntent.putExtras(extras);		   
   		   	rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
		}	
	}	   
	
	/**
	 * Builds a Twitter row the same way as the Facebook row: header fields, date placement, then
	 * either stack buttons or list highlight, then sizes, colors and tap intents. There is no try
	 * around the profile image here, so an exception from it propagates to the caller.
	 */
	public static void getTwitterView(Context context, RemoteViews rv, TwitterStatusItem item, WidgetType widgetType, boolean isStack) {
        rv.setImageViewUri(R.id.twitter_profile_image, item.GetProfilePictureFilePath(context));
        rv.setTextViewText(R.id.twitter_screen_name, item.getScreenName());
		rv.setTextViewText(R.id.twitter_user_name, item.getUserName());
		SpannableString spannable = new SpannableString(item.text);
		rv.setTextViewText(R.id.twitter_message, spannable);
		String retweeMsg = item.retweetUserName;
		// A null or empty retweeter name hides the retweet line. Otherwise the line reads the name
		// followed by " Retweeted".
		if (retweeMsg != null && !retweeMsg.equals("")) {
			rv.setTextViewText(R.id.twitter_retweet_type, retweeMsg + " Retweeted");
			rv.setViewVisibility(R.id.twitter_retweet_type, View.VISIBLE);	
		}
		else {
			rv.setViewVisibility(R.id.twitter_retweet_type, View.GONE);	
		}
		
		if (Preferences.getDateOnTopVal(context, widgetType)) {
			rv.setViewVisibility(R.id.twitter_date, View.GONE);
			rv.setTextViewText(R.id.twitter_date_top, item.getUpdateTime(context));
		}
		else {
			rv.setViewVisibility(R.id.twitter_date_top, View.GONE);
			rv.setTextViewText(R.id.twitter_date, item.getUpdateTime(context));
		}
		
		rv.setViewVisibility(R.id.item_content, View.VISIBLE);
		
		// The stack buttons follow the Facebook pattern but carry EDT "T", so the shared action
		// strings are routed as Twitter actions.
		if (isStack) {
			Settings.applyStackTheme(context, rv, widgetType, Preferences.getDarkIconVal(context, widgetType));
			
			Intent refreshIntent = new Intent();
			Bundle refreshExtras = new Bundle();
			refreshExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.SYNC));
			refreshExtras.putString("EDT",WidgetDataType.TWITTER);					    			   	
			refreshIntent.putExtras(refreshExtras);		   
			rv.setOnClickFillInIntent(R.id.refresh_button, refreshIntent);
			
			Intent postIntent = new Intent();
			Bundle postExtras = new Bundle();
			postExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.POST));
			postExtras.putString("EDT",WidgetDataType.TWITTER);					    			   	
			postIntent.putExtras(postExtras);		   
			rv.setOnClickFillInIntent(R.id.post_button, postIntent);
						
			Intent menuIntent = new Intent();
		  	Bundle menuExtras = new Bundle();
		  	menuExtras.putString("EDID", BroadcastReceiver.getAction(widgetType, ACTION.MENU));
		  	menuExtras.putString("EDT",WidgetDataType.TWITTER);			    			   	
		  	menuIntent.putExtras(menuExtras);		   
		  	rv.setOnClickFillInIntent(R.id.menu_button, menuIntent);	
		  	
			rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
			rv.setViewVisibility(R.id.post_button, View.VISIBLE);
			rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
		}
		else {
			Preferences.applyHighlight(context, rv, R.id.item_layout, widgetType);
			
			if (item.getPictureVisibility() == View.VISIBLE) {
				rv.setImageViewUri(R.id.twitter_link_image, item.getPictureFilePath(context));
			}
			rv.setViewVisibility(R.id.twitter_link_image, item.getPictureVisibility());
		}
		
		// For a preference of 4, the user name is 16, the screen name and bottom date are 12, and
		// the message is 14. twitter_date_top gets no size or color here.
		int fontSize = Preferences.getFontSizeVal(context, widgetType); 
		
		rv.setFloat(R.id.twitter_user_name, "setTextSize", fontSize + 12);
		rv.setFloat(R.id.twitter_screen_name, "setTextSize", fontSize + 8);	
		rv.setFloat(R.id.twitter_message, "setTextSize", fontSize + 10);
		rv.setFloat(R.id.twitter_date, "setTextSize", fontSize + 8);
		
		// The screen name takes the name color and the user name takes the subscription color.
		rv.setInt(R.id.twitter_screen_name, "setTextColor", Preferences.getCustomNameFontColor(context, widgetType));
		rv.setInt(R.id.twitter_user_name, "setTextColor", Preferences.getCustomSubscriptionFontColor(context, widgetType));
		rv.setInt(R.id.twitter_message, "setTextColor", Preferences.getCustomContentFontColor(context, widgetType));
		rv.setInt(R.id.twitter_date, "setTextColor", Preferences.getCustomDateFontColor(context, widgetType));
        
		// A row tap with a non-empty id carries the tweet id as EDID, the screen name as USER, and
		// EDT "T".
		if (!item.getId().equals("")) {
	        Intent fillInIntent = new Intent();
   		   	Bundle extras = new Bundle();
   		   	extras.putString("EDID", item.getId());
   		   	extras.putString("USER", item.screenName);
   		   	extras.putString("EDT",WidgetDataType.TWITTER);			    			   	
   		   	fillInIntent.putExtras(extras);		   
   		   	rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
		}	
		// This intent is attached whatever the id, and the profile image and screen name share it.
		// Tapping either sends the screen name as EDID with EDT "TWP". The earlier fillInIntent is
		// scoped to the if block, so this second declaration is a separate variable.
		Intent fillInIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("EDID", item.screenName);
		extras.putString("EDT",WidgetDataType.TWITTER_PROFILE);			    			   	
		fillInIntent.putExtras(extras);		   
		rv.setOnClickFillInIntent(R.id.twitter_profile_image, fillInIntent);  
		rv.setOnClickFillInIntent(R.id.twitter_screen_name, fillInIntent); 
	}	
	
	/**
	 * Reads the row the cursor is currently positioned on, so the caller must move the cursor
	 * first. An _ID starting with "-1-" marks a placeholder for a day with no events.
	 */
	public static void getAgendaView(Context context, RemoteViews rv, Cursor cur, WidgetType widgetType) {
	  String eventId = cur.getString(AgendarQuery._ID);
	  boolean isEmptyEvents = eventId.startsWith("-1-");

	  rv.setTextViewText(R.id.agenda_day_header, cur.getString(AgendarQuery.HEADER));	                 
      // The ISHEADER column is passed straight through as a View visibility constant, so it must
      // hold a value such as VISIBLE (0) or GONE (8), not a boolean.
      rv.setViewVisibility(R.id.agenda_day_header, cur.getInt(AgendarQuery.ISHEADER));
      rv.setInt(R.id.agenda_day_header, "setBackgroundColor", Preferences.getCustomContentHeaderBGColor(context, widgetType));            
      
      int fontSize = Preferences.getFontSizeVal(context, widgetType);
      rv.setFloat(R.id.agenda_day_header, "setTextSize", fontSize + 12);
      rv.setFloat(R.id.agenda_event, "setTextSize", fontSize + 10);
      
      // The day header color is read from the "PREF_DAY_FONT_COLOR_%d" key formatted for this
      // widget type. It falls back to the widget_day_header color resource.
      rv.setInt(R.id.agenda_day_header, "setTextColor", Preferences.getCustomFontColor(context, "PREF_DAY_FONT_COLOR_%d", widgetType, context.getResources().getColor(R.color.widget_day_header)));                     
        
	  // For a placeholder row, the event layout and date are hidden and the empty layout is shown.
	  // A tap sends the row's TIME as a long EDID with EDT "AGENDA_NEW", so the handler can start
	  // a new event at that time.
	  if (isEmptyEvents) {         
		rv.setViewVisibility(R.id.top_layout, View.GONE);
		rv.setViewVisibility(R.id.agenda_date, View.GONE);
		
		rv.setViewVisibility(R.id.empty_layout, View.VISIBLE);
		
		Intent fillInIntent = new Intent();
  		Bundle extras = new Bundle();
  		extras.putLong("EDID",  cur.getLong(AgendarQuery.TIME));
  		extras.putString("EDT", WidgetDataType.AGENDA_NEW_EVENT);			    			   	
  		fillInIntent.putExtras(extras);		   
  		rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);         
	  }
	  else {
	  	rv.setViewVisibility(R.id.top_layout, View.VISIBLE);
	  	rv.setViewVisibility(R.id.empty_layout, View.GONE);
	            
	    rv.setTextViewText(R.id.agenda_event, cur.getString(AgendarQuery.TITLE));
	    rv.setTextViewText(R.id.agenda_date, cur.getString(AgendarQuery.STARTDAY));
	    
	    rv.setTextViewText(R.id.agenda_date_top, cur.getString(AgendarQuery.STARTDAY));
	    
	    rv.setInt(R.id.agenda_color, "setBackgroundColor", cur.getInt(AgendarQuery.COLOR));
	    
	    // Three exclusive cases decide the date views. If the hide preference is on and ISALLDAY
	    // is 0, both dates are hidden. Otherwise compact mode shows only the top date, and the
	    // default shows only the bottom date. Both shown variants use the preference plus 9, so a
	    // preference of 4 gives 13.
	    if (Preferences.getHideAllDayDateTime(context) && cur.getInt(AgendarQuery.ISALLDAY) == 0) {
	      rv.setViewVisibility(R.id.agenda_date, View.GONE);
	      rv.setViewVisibility(R.id.agenda_date_top, View.GONE);
	    }
	    else if (Preferences.getBoolean(context, "PREF_COMPACT_MODE", false)) {
	      rv.setViewVisibility(R.id.agenda_date, View.GONE);
	      rv.setViewVisibility(R.id.agenda_date_top, View.VISIBLE);
	      
	      rv.setFloat(R.id.agenda_date_top, "setTextSize", fontSize + 9);  
	      rv.setInt(R.id.agenda_date_top, "setTextColor", Preferences.getCustomDateFontColor(context, widgetType));  
	    }
	    else {
		  rv.setViewVisibility(R.id.agenda_date, View.VISIBLE);
		  rv.setViewVisibility(R.id.agenda_date_top, View.GONE);
		  
		  rv.setFloat(R.id.agenda_date, "setTextSize", fontSize + 9);	    
		  rv.setInt(R.id.agenda_date, "setTextColor", Preferences.getCustomDateFontColor(context, widgetType));	    
	    }
	    
	    rv.setInt(R.id.agenda_event, "setTextColor", Preferences.getCustomContentFontColor(context, widgetType)); 
	    
	    // A tap on a real event sends the _ID string as EDID with EDT "AGENDA".
	    Intent fillInIntent = new Intent();
	    Bundle extras = new Bundle();
	    extras.putString("EDID", eventId);
	    extras.putString("EDT", WidgetDataType.AGENDA);			    			   	
	    fillInIntent.putExtras(extras);		   
	    rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
	  }
	}
	
	/**
	 * Builds a fresh RemoteViews from the widget_loading layout, with the loading string as its
	 * text.
	 */
	public static RemoteViews getDefaultLoadingView (Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		rv.setTextViewText(R.id.loading_text, context.getText(R.string.loading));
		
		return rv;
	}
    
}

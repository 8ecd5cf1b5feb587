/*
 * Flattens one feed post into fields a list row can show, built either from a parsed
 * APIResponse.Data or from a database Cursor row. The JSON constructor copies and counts fields,
 * then turns null strings into empty ones; the Cursor constructor copies columns by fixed index
 * with no such cleanup. Getters format counts, choose View visibility flags, derive picture URLs
 * and cache paths, and classify the post through getStoryType, which getStory and getTitle use to
 * build the header text.
 */
package com.evvilin.core.Facebook.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Facebook.StoryType;
import com.evvilin.core.Image.ImageCache;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FacebookStatusItem {
	
	private static final String TAG = FacebookStatusItem.class.getSimpleName();
	/**
	 * Patterns are tried from most to least specific and the first successful parse wins, e.g.
	 * "2013-05-01T10:00:00+0000" matches the first, while "2013-05-01T10:00:00" fails it and
	 * matches the second.
	 */
	private static final SimpleDateFormat[] dateFormats = {
	        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
	        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
	        new SimpleDateFormat("yyyy-MM-dd", Locale.US)
	    };
	
	public String id;
	public String fromName;
	public String fromId;
	public String message;
	public String tag;
	public String picture;
	public String link;
	public String caption;
	public String icon;
	public String type;
	public String statusType;
	public long createdTime;  
	public int likes;  
	public String name;  
	public String description;  
	public String source;  
	public String app;  
	public int comment;  
	public String objectId;  
	public String place;  
	public String story;
	
    /**
     * Every string starts empty and every number zero, so an item built this way needs no null
     * checks.
     */
    public FacebookStatusItem() { 
    	id = "";
    	fromName = "";
    	fromId = "";
    	message = "";
    	tag = "";
    	picture = "";
    	link = "";
    	caption = "";
    	icon = "";
    	type = "";
    	statusType = "";
    	createdTime = 0;
    	likes = 0;
    	name = "";
    	description = "";
    	source = "";
    	app = "";
    	comment = 0;
    	objectId = "";
    	place = "";
    	story = "";
    } 
	
	public FacebookStatusItem(APIResponse.Data status){
		// An exception anywhere in this block, e.g. a null created_time or a null likes.data,
		// skips the remaining assignments; the unset fields keep null and are turned into empty
		// strings after the catch.
		try {
			id = status.id;
			fromName = null != status.from ? status.from.name : "";
			fromId = null != status.from ? status.from.id : "";
			type = status.type;
			for (SimpleDateFormat format : dateFormats) {
                try {
                    // Only ParseException is caught per pattern; if all three fail, createdTime
                    // stays 0.
                    Date d = format.parse(status.created_time);
                    if (null != d) {
                    	createdTime = d.getTime(); 
                        break;
                    }
                } catch (ParseException pe) {}
            }
			message = status.message;
			story = status.story;
			app = null != status.application ? status.application.name : "";
			place = null != status.place ? status.place.name : "";
			source = status.source;
			caption = status.caption;
			icon = status.icon;
			statusType = status.status_type;
			name = status.name;
			description = status.description;
			link = status.link;
			picture = status.picture;
			objectId = status.object_id;
			// Counts are the number of entries in the returned lists, so two LikeData entries give
			// likes = 2.
			likes = null != status.likes ? status.likes.data.size() : 0;
			comment = null != status.comments ? status.comments.data.size() : 0;
			// Names are joined with a trailing comma, e.g. Ann and Bob give "Ann,Bob,"; with no to
			// block tag stays null and becomes "" below.
			if (null != status.to) {
				tag = "";
				for (APIResponse.Data.To.ToData to : status.to.data) {
					tag += to.name + ",";
				}
			}
		} catch (Exception e) {
		}
		// These lines cover every string field except id, so id can still be null after this
		// constructor.
		fromName = null == fromName ? "" : fromName;
		fromId = null == fromId ? "" : fromId; 
		message = null == message ? "" : message; 
		picture = null == picture ? "" : picture; 
		link = null == link ? "" : link; 
		caption = null == caption ? "" : caption; 
		icon = null == icon ? "" : icon;  
		type = null == type ? "" : type; 
		statusType = null == statusType ? "" : statusType; 
		name = null == name ? "" : name;  
		description = null == description ? "" : description;  
		source = null == source ? "" : source; 
		tag = null == tag ? "" : tag; 
		app = null == app ? "" : app; 
		objectId = null == objectId ? "" : objectId; 
		place = null == place ? "" : place; 
		story = null == story ? "" : story; 
	}
	
	/**
	 * Columns are read by fixed position, so the query's column order must match these indexes;
	 * indexes 3 and 20 are not read, and null columns leave null fields.
	 */
	public FacebookStatusItem(Cursor cursor){ 
        id= cursor.getString(0);
        fromName= cursor.getString(2);
        fromId= cursor.getString(1);
        message= cursor.getString(7); 
        picture= cursor.getString(15);
        link= cursor.getString(10);
        caption= cursor.getString(11);
        icon= cursor.getString(12);
        type= cursor.getString(13); 
        statusType= cursor.getString(14);
        createdTime= cursor.getLong(4);  
        likes= cursor.getInt(17);  
        name= cursor.getString(9);  
        description= cursor.getString(16); 
        app= cursor.getString(5);
        source= cursor.getString(21);
        tag= cursor.getString(22); 
        comment= cursor.getInt(18);  
        objectId= cursor.getString(6);
        place= cursor.getString(19); 
        story= cursor.getString(8);
	}

	public String getId() { 
		return id;
	}

	public String getFromName() { 
		return fromName;
	}

	public String getFromId() { 
		return fromId;
	}

	public String getMessage() { 
		return message;
	}

	// Swaps the thumbnail suffix for a larger variant on denser screens
	public String getPicture(float density) { 
		// Example: "abc_s.jpg" becomes "abc_n.jpg" at density 2.0 and "abc_a.jpg" at density 1.0;
		// a URL without "_s." is returned unchanged.
		if(density > 1.2)
			return null == picture ? "" : picture.replace("_s.", "_n.");
		else
			return null == picture ? "" : picture.replace("_s.", "_a.");
	}

	public String getLinkName() { 
		// The name "Timeline Photos" is hidden and returned as an empty string.
		return name.equals("Timeline Photos") ? "" : name;
	}

	public String getLink() { 
		return link;
	}

	public String getCaption() { 
		return caption;
	}

	public String getIcon() { 
		return icon;
	}

	public String getType() { 
		return null == type ? "" : type;
	}

	public String getStatusType() { 
		return statusType;
	}

	public long getCreatedTime() { 
		return createdTime;
	}

	public String getLikes() { 
		// Uses US grouping, e.g. likes = 1234 gives "1,234".
		return NumberFormat.getNumberInstance(Locale.US).format(likes);
	}

	public String getName() { 
		return name;
	}

	public String getDescription() { 
		// A caption that starts with a URL prefix is dropped; otherwise it goes above the
		// description, e.g. caption "Photo" and description "Sunset" give "Photo\nSunset". An
		// empty description falls back to the caption alone.
		if(null != description && !description.equals(""))
		{
			if(null != caption && !caption.equals(""))
			{
				if(caption.startsWith("http://") 
						|| caption.startsWith("https://") 
						|| caption.startsWith("www."))
				{
					return description;
				}
				else{
					return String.format("%s\n%s",caption,description);
				}
			} 
			else{
				return description;
			}
		}
		else
			return getCaption();
	}

	public String getSource() { 
		return null == source ? "" : source;
	}

	public String getTo() { 
		return null == tag ? "" : tag;
	}

	public String getApp() { 
		return null == app ? "" : app;
	}

	public String getApp(Context context) { 
		// Prefixes the post_via_source string resource to the app name, and returns "" when there
		// is no app.
		return null == app || app.equals("") ? "" : context.getString(R.string.post_via_source) +  app; 
	}

	public String getComment() { 
		return NumberFormat.getNumberInstance(Locale.US).format(comment);
	}

	// Post ids of the form "<owner>_<post>" yield the post part
	public String getObjectId() {  
		// Example: "123_456" splits into two parts and gives "456"; "789" or "1_2_3" do not split
		// into exactly two, so objectId is returned.
		return id.split("_").length == 2? id.split("_")[1] : objectId;
	}

	public String getPlace() { 
		return place;
	}

	public String getStory() { 
		// Returns story unless it is empty and the post is LIKES_A_PHOTO; with an empty story that
		// type can only come from an Instagram link, and the text "<fromName> likes a photo." is
		// built instead.
		return (null != story && !story.equals("")) || getStoryType() != StoryType.LIKES_A_PHOTO? story :  getFromName() + " likes a photo.";
	}    

	public int getLikesVisibility() { 
		// Rows hide the likes area when the count is zero and show it otherwise; the visibility
		// getters below follow the same rule for comments, message, picture, description and link
		// name.
		return likes == 0? View.GONE : View.VISIBLE; 
	}
	
	public int getCommentVisibility() { 
		return comment == 0? View.GONE : View.VISIBLE; 
	}
	
	public int getMessageVisibility() { 
		return null != getMessage() && !getMessage().equals("")? View.VISIBLE : View.GONE; 
	}
	
	public int getPictureVisibility() { 
		return null != picture && !picture.equals("")? View.VISIBLE : View.GONE; 
	}
	
	public int getDescriptionVisibility() { 
		return null != getDescription() && !getDescription().equals("")? View.VISIBLE : View.GONE; 
	}
	
	public int getLinkNameVisibility() { 
		return null != name && !name.equals("")? View.VISIBLE : View.GONE; 
	}	
 
	public String GetProfilePictureUrl(){
		return GetProfilePictureUrl(fromId);	
	}
	
	public static String GetProfilePictureUrl(String userId){
		return "https://graph." + com.facebook.Settings.getFacebookDomain() + "/" + userId + "/picture";		
	}
	
	public StoryType getStoryType()
	{    
		// Checks run in a fixed order, so a shared_story wins over an Instagram link, and a story
		// containing both "was tagged" and "likes a photo" is classified as WAS_TAGGED; getType
		// and getApp guard against null.
		if(null != statusType && !statusType.equals("") && statusType.contains("shared_story"))
		{
			return StoryType.SHARED_STORY;
		}
		else if(getType().equals("link") && getApp().equals("Instagram"))
		{
			return StoryType.LIKES_A_PHOTO;
		}
		else if(null != story && !story.equals(""))
		{
			if(story.indexOf("was tagged") != -1)
				return StoryType.WAS_TAGGED; 
			else if(story.indexOf("commented on a post") != -1)
				return StoryType.COMMENTED_ON_A_POST;
			else if(story.indexOf("likes a photo") != -1)
				return StoryType.LIKES_A_PHOTO;
			else
				return StoryType.STATUS;
		}
		else
			return StoryType.STATUS;
	}
	
	public String GetProfilePictureFileName(){
		// The cache file name and path are derived from the profile picture URL, so they follow
		// fromId.
		return ImageCache.geCacheFileName(GetProfilePictureUrl());	
	}
	
	public Uri GetProfilePictureFilePath(Context context){
		return Uri.parse(ImageCache.geProfileCacheFilePath(context,GetProfilePictureUrl()));	
	}
	
	public CharSequence getUpdateTime(Context context){
		return TimeUtils.getRelativeTimeSpanString(context, getCreatedTime());
	}

	public String getPictureID(){
		return objectId;
	}
	
	public Uri getPictureFilePath(Context context){
		// Uses the screen density so that the cache path is derived from the same size variant
		// that getPicture selects.
		float density = context.getResources().getDisplayMetrics().density;
		return Uri.parse(ImageCache.geCacheFilePath(context,getPicture(density)));	
	}
	
	@Override
	public String toString(){
		// Nulls print as empty strings, and source and tag are not included in the output.
		return String.format("id  :%s ,"+
  "fromName  :%s ,"+
  "fromId  :%s ,"+
  "message  :%s ,"+
  "picture  :%s ,"+
  "link  :%s ,"+
  "caption  :%s ,"+
  "icon  :%s ,"+
  "type  :%s ,"+
  "statusType  :%s ,"+
  "createdTime  :%d ,"+
  "likes  :%d ,"+
  "name  :%s ,"+
  "description  :%s ,"+
  "application  :%s ,"+
  "comment  :%d ,"+
  "objectId  :%s ,"+
  "place  :%s ,"+
  "story  :%s ,", 
  			id == null?  "" : id, 
  			fromName == null?  "" : fromName, 
  			fromId == null?  "" : fromId, 
  			message == null?  "" : message, 
  			picture == null?  "" : picture, 
  			link == null?  "" : link, 
  			caption == null?  "" : caption, 
  			icon == null?  "" : icon, 
  			type == null?  "" : type, 
  			statusType == null?  "" : statusType, 
  			createdTime, 
  			likes, 
  			name == null?  "" : name, 
  			description == null?  "" : description, 
  			app == null?  "" : app,
  			comment, 
  			objectId == null?  "" : objectId, 
  			place == null?  "" : place, 
  			story == null?  "" : story);
	}

	public SpannableString getTitle(int boldFontColor, int thinFontColor)
	{ 
		// The headline is the story text, or the author name when the story is empty.
		String mstory = null != getStory() && !getStory().equals("")? getStory() : getFromName();
		SpannableString sb = new SpannableString(mstory);

		// When the name is no longer than the text, the first fromName.length() characters are set
		// bold in boldFontColor and the rest normal in thinFontColor, e.g. Ann with "Ann shared a
		// link." shows "Ann" bold; otherwise no spans are added.
		if(getFromName().length() <= mstory.length())
		{
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, getFromName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), getFromName().length(), mstory.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(boldFontColor), 0, getFromName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(thinFontColor), getFromName().length(), mstory.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		  
		return sb;
	}
}

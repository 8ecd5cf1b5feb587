/*
 * Holds one comment as public fields, set to empty strings and zero counts so nothing starts null.
 */
package com.evvilin.core.Facebook.model;

public class FacebookCommentItem {
	public String id;
	public String status_id;
	public String from_name;
	public String from_id;
	public String message;
	public long created_time;
	public int likes;
	
    public FacebookCommentItem() { 
    	id = "";  
    	status_id = "";  
    	from_name = "";
    	from_id = "";
    	message = "";
    	created_time = 0;
    	likes = 0;
    }
}

/*
 * Holds a user profile as public string fields, including verified and timezone kept as text.
 */
package com.evvilin.core.Facebook.model;

public class FacebookUserItem {
	public String id;
	public String name;
	public String first_name;
	public String last_name;
	public String link;
	public String birthday;
	public String relationship_status;
	public String timezone;
	public String locale;
	public String verified;
	public String updated_time;
	
    /**
     * Every field starts as an empty string, so unset fields read as "" rather than null.
     */
    public FacebookUserItem() { 
    	id = "";  
    	name = "";   
    	first_name = "";   
    	last_name = "";
    	link = "";
    	birthday = "";
    	relationship_status = "";
    	timezone = "";
    	locale = "";
    	verified = "";
    	updated_time = "";
    }
}

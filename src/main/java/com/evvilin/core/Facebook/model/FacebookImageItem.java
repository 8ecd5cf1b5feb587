/*
 * Holds one image variant; height and width are kept as strings, initially empty.
 */
package com.evvilin.core.Facebook.model;

public class FacebookImageItem {
	public String height;
	public String width;
	public String source; 
	
    public FacebookImageItem() { 
    	height = "";  
    	width = "";   
    	source = "";
    }
}

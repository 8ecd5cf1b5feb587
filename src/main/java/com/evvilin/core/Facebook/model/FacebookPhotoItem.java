/*
 * Holds a photo with its image variants; the constructor empties the strings but leaves images
 * null.
 */
package com.evvilin.core.Facebook.model;

import java.util.List;

public class FacebookPhotoItem {
	public List<FacebookImageItem> images;
	public String name;
	public String picture;
	public String source;
	
    public FacebookPhotoItem() {
    	name = "";  
    	picture = "";
    	source = "";
    }
}

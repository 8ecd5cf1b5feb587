/*
 * Typed GraphObject accessors for a notification's id, title, link and last update time as a Date.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;

import java.util.Date;

public interface GraphNotification extends GraphObject {
	String getId();
	void setId(String id);
	String getTitle();
	void setTitle(String title);
	String getLink();
	void setLink(String link);
	Date getUpdatedTime();
	void setUpdatedTime(Date updatedTime);
}

/*
 * Typed GraphObject accessors for a group; bookmark order and unread are exposed as strings, not
 * numbers.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;

public interface GraphGroup extends GraphObject {
	String getId();
	void setId(String id);
	String getBookmarkOrder();
	void setBookmarkOrder(String bookmarkOrder);
	String getName();
	void setName(String name);
	String getUnread();
	void setUnread(String unread);
}

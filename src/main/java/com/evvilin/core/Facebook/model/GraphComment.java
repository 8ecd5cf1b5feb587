/*
 * Typed GraphObject accessors for a comment: id, message, like count, author as a GraphUser and
 * creation time as a Date.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Date;

public interface GraphComment extends GraphObject {
	String getId();
	void setId(String id);
	int getLikeCount();
	void setLikeCount(int likeCount); 
	GraphUser getFrom();
	void setFrom(GraphUser from);
	Date getCreatedTime();
	void setCreatedTime(Date createdTime);
	String getMessage();
	void setMessage(String message);
}

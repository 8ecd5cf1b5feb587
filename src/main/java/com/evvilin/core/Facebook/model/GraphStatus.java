/*
 * Typed GraphObject accessors for one feed post, covering the same fields as APIResponse.Data,
 * with the author as a GraphUser, the place as a GraphPlace, the application as a GraphApplication
 * and the creation time as a Date.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.Date;

import org.json.JSONObject;

public interface GraphStatus extends GraphObject {

	String getId();
	void setId(String id);
	String getStatusType();
	void setStatusType(String statusType);
	String getObjectId();
	void setObjectId(String objectId);
	GraphPlace getPlace();
	void setPlace(GraphPlace place);
	String getDescription();
	void setDescription(String description);
	GraphUser getFrom();
	void setFrom(GraphUser from);
	String getMessage();
	void setMessage(String message);
	String getStory();
	void setStory(String story);
	GraphApplication getApplication();
	void setApplication(GraphApplication application);
	Date getCreatedTime();
	void setCreatedTime(Date createdTime);
	/**
	 * Tagged users come as a GraphObjectList of GraphUser rather than the nested To.data list of
	 * APIResponse.
	 */
	GraphObjectList<GraphUser> getTo();
	void setTo(GraphObjectList<GraphUser> toUsers);
	String getPicture();
	void setPicture(String picture);
	String getLink();
	void setLink(String link);
	String getCaption();
	void setCaption(String caption);
	String getName();
	void setName(String name);
	String getIcon();
	void setIcon(String icon);
	String getType();
	void setType(String type);
	/**
	 * Likes and comments are returned as raw JSONObject, so callers must read their inner data
	 * themselves to count entries.
	 */
	JSONObject getLikes();
	void setLikes(JSONObject likes);
	JSONObject getComments();
	void setComments(JSONObject comments);
	String getSource();
	void setSource(String source); 
}

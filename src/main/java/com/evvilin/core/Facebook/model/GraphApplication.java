/*
 * Typed GraphObject accessor interface for an application's id and name.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;

public interface GraphApplication extends GraphObject  {
	String getId();
	void setId(String id);
	String getName();
	void setName(String name);
}

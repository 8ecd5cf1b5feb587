/*
 * Typed GraphObject accessors for a photo's pid and srcBig values.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;

public interface GraphPhoto extends GraphObject {
	String getPid();
	void setPid(String pid);
	String getSrcBig();
	void setSrcBig(String srcBig);
}

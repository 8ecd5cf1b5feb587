/*
 * Typed GraphObject accessor exposing a single integer count.
 */
package com.evvilin.core.Facebook.model;

import com.facebook.model.GraphObject;

public interface GraphCount extends GraphObject  {
	int getCount();
	void setCount(int count); 
}

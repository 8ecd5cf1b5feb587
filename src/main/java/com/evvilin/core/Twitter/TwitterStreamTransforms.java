/*
 * Turns a JSON array of tweets or direct messages into status items in array order; an element
 * that is not an object makes getJSONObject throw JSONException.
 */
package com.evvilin.core.Twitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TwitterStreamTransforms {

	public static List<TwitterStatusItem> transformStatus(JSONArray statuses, boolean isDirectMessage) throws JSONException {
		List<TwitterStatusItem> result = new ArrayList<TwitterStatusItem>();
		for (int i = 0; i < statuses.length(); i++) {
			result.add(new TwitterStatusItem(statuses.getJSONObject(i), isDirectMessage));
		}
		return result;
	}
}

/*
 * Converts a Gson-parsed APIResponse into FacebookStatusItem objects, one per data entry and in
 * the same order. response.data must be non-null.
 */
package com.evvilin.core.Facebook;

import com.evvilin.core.Facebook.model.APIResponse;
import com.evvilin.core.Facebook.model.FacebookStatusItem;

import java.util.ArrayList;
import java.util.List;

public class FacebookTransforms {

	public static List<FacebookStatusItem> transformData(APIResponse response) {
		List<FacebookStatusItem> result = new ArrayList<FacebookStatusItem>();
		for (APIResponse.Data r : response.data) {
			result.add(new FacebookStatusItem(r));
		}
		return result;
	}

}

/*
 * Tracks paging state for a list fetch. The first page uses a fixed limit and offset, and later
 * pages reuse the query of the last stored next URL. setLastId decides whether another page exists
 * by comparing successive item ids.
 */
package com.evvilin.core.Facebook;

import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class FacebookRequestParams {
	private int DEFAULT_LIMIT = 100;
	private String nextUrl = "";	
	private String lastestId = "";
	private boolean hasNextPage = false;
	private int resultSize = 0;
			
	/**
	 * Stays true until setResponse stores a non-empty paging URL.
	 */
	public boolean isFirstPage() { return nextUrl.equals(""); }
	
	public Bundle getNextPageParametersBundle() {
		Bundle parameters = new Bundle();
		
		try {
			URI uri = new URI(nextUrl);
		
			// Copies every query parameter of the next URL except access_token. An unparsable URL
			// yields an empty bundle.
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
		
			for (NameValuePair param : params) {
				if (!param.getName().equals("access_token")) {
					parameters.putString(param.getName(), param.getValue());
				}
			}
		
		} catch (URISyntaxException e) { }
		
		return parameters;
	}
	
	public Bundle getFirstPageParametersBundle() {
		Bundle parameters = new Bundle();
        parameters.putString("limit", String.valueOf(DEFAULT_LIMIT));
        parameters.putString("offset", "0");
		return parameters;
	}
	
	public boolean hasNextPage() { return hasNextPage; }
	/**
	 * With the default limit of 100, this is true for fewer than 80 results.
	 */
	public boolean sizeTooSmall() { return resultSize < (DEFAULT_LIMIT - 20); }
	
	public void setResponse(String paging, int size) { 
		resultSize = size; 
		nextUrl = paging == null ? nextUrl : paging;
	}

	public void setLastId(String itemId) { 
		// A page counts as new only when its id differs from the previous one, e.g. "a" then "a"
		// gives false.
		hasNextPage = (lastestId == null ? itemId != null : !lastestId.equals(itemId));
		lastestId = itemId; 
	}

	public String getLastestId() { return lastestId; }
}

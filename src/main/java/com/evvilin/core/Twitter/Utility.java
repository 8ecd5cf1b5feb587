/*
 * Builds Twitter clients from fixed consumer credentials, and each client restores its saved
 * session from the context.
 */
package com.evvilin.core.Twitter;

import android.content.Context;

public class Utility {

	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	public static Twitter getTwitterInstance(Context context) {
		Twitter twitter = new Twitter(CONSUMER_KEY, CONSUMER_SECRET);
		twitter.restore(context);
		return twitter;
	}

	/**
	 * Builds and restores a whole client just to check whether the session is valid.
	 */
	public static boolean isSessionValid(Context context) {
		return getTwitterInstance(context).isSessionValid();
	}

	public static AsyncTwitterRunner getAsyncTwitterRunner(Twitter twitter) {
		return new AsyncTwitterRunner(twitter);
	}
}

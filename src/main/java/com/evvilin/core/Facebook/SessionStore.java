/*
 * Reads and clears a Facebook access token kept in a private preferences file, and rebuilds an SDK
 * AccessToken from the stored string and expiry.
 */
package com.evvilin.core.Facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Date;

/**
 * The access token kept by earlier versions, before the SDK cached its own.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/**
	 * Only the token string counts, so a stored expiry without a token still gives false.
	 */
	public static boolean hasToken(Context context) {
		return getPreferences(context).getString(TOKEN, null) != null;
	}

	public static AccessToken getAccessToken(Context context) {
		SharedPreferences preferences = getPreferences(context);
		long expires = preferences.getLong(EXPIRES, 0);
		// The expiry is read as epoch milliseconds, and a value of 0 or less, including a missing
		// one, is passed as a null date.
		return AccessToken.createFromExistingAccessToken(preferences.getString(TOKEN, null), expires > 0 ? new Date(expires) : null, null,
				AccessTokenSource.WEB_VIEW, Utility.READ_PERMISSIONS);
	}

	public static void clear(Context context) {
		// Removes every key in the file, not only the two read here.
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}

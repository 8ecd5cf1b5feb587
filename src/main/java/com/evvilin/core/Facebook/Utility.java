/*
 * Facebook helpers: permission lists, an FQL album query, a profile URI and session lookup.
 * checkValidSession builds on isSessionValid, which builds on getFacebookSession.
 */
package com.evvilin.core.Facebook;

import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.evvilin.colorize.hd.R;
import com.evvilin.core.util.UIUtils;

import java.util.Arrays;
import java.util.List;

public class Utility {
	
	public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
	public static final List<String> READ_PERMISSIONS = Arrays.asList("read_stream", "user_groups", "user_photos", "friends_photos");

	/**
	 * Inlines objectId verbatim into FQL that selects photos sharing an album with that object,
	 * newest first. For example, "10" yields "...object_id=10 )...".
	 */
	public static String getAlbumFQL(String objectId) {
		return "SELECT pid, src_big FROM photo WHERE aid IN ( SELECT aid " +
				"FROM photo WHERE object_id=" + objectId + " ) ORDER BY created DESC LIMIT 1,42";
	}	
	
	public static Uri getProfileUri(String id) {
		return Uri.parse("http://touch.facebook.com/profile.php?id=" + id);
	}
	
	/**
	 * Tries the active session, then the cached one, then opens one from the SessionStore token.
	 * The empty status callback means state changes are not observed here.
	 */
	public static Session getFacebookSession(Context context) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);			
			// fall back to the token saved by SessionStore
			if(session == null && SessionStore.hasToken(context)){
				AccessToken token = SessionStore.getAccessToken(context);
				session = Session.openActiveSessionWithAccessToken(context, token, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
					}
				});
				if(session == null)
					return null;
			}
		}
		return session;
	}	
	
	public static boolean isSessionValid(Context context){
		Session session = getFacebookSession(context);
		// A missing session counts as invalid, and otherwise validity is isOpened.
		return session == null ? false : session.isOpened();
	}	
	
	public static boolean checkValidSession(Context context){
		boolean result = true;
		if(!isSessionValid(context)){
			// Shows the login-required alert before reporting false.
			UIUtils.showAlert(context, R.string.facebook_require_login);
			result = false;
		}
		return result;
	}
}

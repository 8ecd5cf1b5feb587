package com.evvilin.core.Reader;

import android.content.Context;

public class Utility {
	// The app has no Reader sign-in, so there is never a session
	public static boolean isSessionValid(Context context) {
		return false;
	}
}

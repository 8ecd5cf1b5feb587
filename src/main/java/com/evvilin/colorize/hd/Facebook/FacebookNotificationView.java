/*
 * Reads the notification id and the post id from the launching intent's extras, then closes itself
 * right away so no screen of its own is shown.
 */
package com.evvilin.colorize.hd.Facebook;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.util.ActivityUtils;

/**
 * Opened from a Facebook notification: clears it and shows the post it is about.
 */
public class FacebookNotificationView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(extras.getInt("NOTIFICATION"));
		// EDID holds the id of the post to open.
		ActivityUtils.startFacebookActivity(this, WidgetType.FACEBOOK, extras.getString("EDID"));
		finish();
	}
}

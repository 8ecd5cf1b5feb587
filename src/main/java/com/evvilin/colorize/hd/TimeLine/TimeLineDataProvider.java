/*
 * Runs one timeline sync: it stamps the last-sync time, and only when online sends a refresh
 * broadcast and checks both sessions. It then starts the Twitter or Facebook sync chosen by the
 * stored data type, and finally clears the cache.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.content.Context;
import android.widget.Toast;

import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.Twitter.TwitterDataProvider;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.util.Utils;

public class TimeLineDataProvider extends com.evvilin.core.TimeLine.TimeLineDataProvider {
	public static boolean IsLoading;
	public static void syncNewData(Context context) {
		Preferences.setLastSync(context, WidgetType.TIMELINE);
		if (Utils.isOnline(context)) {
			BroadcastReceiver.sendRefreshWidgetBroadcast(context, WidgetType.TIMELINE, true);
			boolean facebookLogedin = Utility.isSessionValid(context);
			boolean twitterLogedin = com.evvilin.core.Twitter.Utility.getTwitterInstance(context).isSessionValid();
			// With neither session valid, a long toast asks for login; the cache is still cleared
			// afterwards.
			if (!twitterLogedin && !facebookLogedin) {
				Toast toast = Toast.makeText(context, context.getString(R.string.require_login), Toast.LENGTH_LONG);
				toast.show();
			} else {
				String dataType = Preferences.getDataType(context, WidgetType.TIMELINE, "S");
				// The combined feed syncs only one source: Twitter when its session is valid,
				// otherwise Facebook.
				if (dataType.equals("S")) {
					if (twitterLogedin)
						TwitterDataProvider.syncNewData(context, "S");
					else if (facebookLogedin)
						FacebookDataProvider.syncNewData(context, "S");
				} else {
					// Twitter types: T is sent to Twitter as S, while DM and M pass through
					// unchanged.
					if (dataType.equals("T") || dataType.equals("DM") || dataType.equals("M")) {
						if (dataType.equals("T"))
							dataType = "S";
						TwitterDataProvider.syncNewData(context, dataType);
					} else if (dataType.equals("T") || dataType.equals("DM") || dataType.equals("M")) {
						if (dataType.equals("T"))
							dataType = "S";
						TwitterDataProvider.syncNewData(context, dataType);
					} else if (dataType.equals("F")) {
						dataType = "S";
						FacebookDataProvider.syncNewData(context, dataType);
					} else {
						FacebookDataProvider.syncNewData(context, dataType);
					}
				}
			}
			Utils.ClearCache(context);
		}
	}

}

package com.evvilin.colorize.hd.Reader;

import android.content.Context;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.WidgetType;

/**
 * Stores no data; each call only updates this widget's sync time.
 */
public class ReaderDataProvider {
	// There is no Reader feed source to fetch from: only the sync time is kept
	public static void syncNewData(Context context) {
		Preferences.setLastSync(context, WidgetType.GOOGLEREADER);
	}
}

/*
 * Static helpers: image-cache cleanup and folder creation, file copying, query-string building,
 * one lazily created shared ImageFetcher, connectivity checks, widget update broadcasts and HTML
 * entity unescaping.
 */
package com.evvilin.core.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Image.ImageCache;
import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.jsoup.parser.Parser;

public class Utils {

	private static ImageFetcher mImageFetcher;

	// Syncs remove the day-old images; "id_" files are permanent profile pictures
	public static void ClearCache(Context context) {
		ClearCache(context, false);
	}

	// The settings button empties the folder
	public static void ClearCache(Context context, boolean all) {
		// listFiles returns null when the folder is missing or cannot be read, and then there is
		// nothing to clear.
		File[] files = new File(ImageCache.geCachePath(context)).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// && binds tighter than ||, so all=true deletes every file. Otherwise a file must not
			// start with "id_" and must be over one whole day old; toDays truncates, so a
			// 47-hour-old file counts as 1 day and is kept, while a 48-hour-old one counts as 2
			// and is deleted.
			if (all || !file.getName().startsWith("id_") && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - file.lastModified()) > 1) {
				file.delete();
			}
		}
	}

	public static boolean copyFile(File src, File dst) {
		// try-with-resources closes both streams; an existing dst is overwritten, and any
		// IOException makes the method return false.
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static void createCacheDirectory(Context context) {
		// mkdirs also creates missing parent folders; its result is not checked.
		new File(ImageCache.geCachePath(context)).mkdirs();
	}

	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are escaped with Uri.encode, and a null value becomes "null": a
				// Bundle holding limit=20 gives "limit=20".
				sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(parameters.get(key))));
			}
		}
		return sb.toString();
	}

	public static ImageCache getImageCache(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The screen's pixel width and height are passed when the cache is found or created.
		return ImageCache.findOrCreateCache(context, ImageCache.DEFAULT_DISK_CACHE_DIR, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * synchronized keeps two threads from creating two fetchers; the application context means the
	 * shared fetcher keeps no Activity alive.
	 */
	public static synchronized ImageFetcher getImageFetcher(Context context) {
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(context.getApplicationContext());
		}
		return mImageFetcher;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline.
		return info != null && info.isConnected();
	}

	public static boolean isActiveNetworkConnected(Context context) {
		return isOnline(context);
	}

	public static void resetWidget(Context context, WidgetType widgetType) {
		// Widget types with no provider class are skipped; otherwise every widget id of that
		// provider is refreshed.
		if (Settings.getWidgetProvider(widgetType) != null) {
			resetWidget(context, widgetType, Settings.getAllWidgetProviderIds(context, widgetType));
		}
	}

	public static void resetWidget(Context context, WidgetType widgetType, int appWidgetId) {
		resetWidget(context, widgetType, new int[] { appWidgetId });
	}

	private static void resetWidget(Context context, WidgetType widgetType, int[] appWidgetIds) {
		// An explicit APPWIDGET_UPDATE broadcast to the provider class makes it update the listed
		// widget ids.
		Intent intent = new Intent(context, Settings.getWidgetProvider(widgetType));
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.sendBroadcast(intent);
	}

	public static String unescapeHtml(String html) {
		// false tells jsoup the text is not inside an HTML attribute.
		return Parser.unescapeEntities(html, false);
	}
}

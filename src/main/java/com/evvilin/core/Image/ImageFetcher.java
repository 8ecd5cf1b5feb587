/*
 * Downloads images over HTTP into a shared image cache and shows them in ImageViews. Each load
 * runs on its own thread: it downloads, resizes and rounds the bitmap when the cache reports the
 * key expired, reads the bitmap back from the disk cache, and posts it to the main thread. A
 * counter shared by all loads lets setExitTasksEarly(true) stop results of loads that started
 * earlier from being shown.
 */
package com.evvilin.core.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evvilin.core.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {

	/**
	 * View updates are posted here because an ImageView may only be changed on the UI thread.
	 */
	private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

	private final ImageCache mImageCache;

	// Loads asked for before the last exit request are not shown
	private volatile int mExitCount;

	/**
	 * type 1 = plain image keyed by its url; 2 = permanent; 3 = permanent
	 * rounded. Permanent images are keyed "id_" + url.
	 */
	public static class ImageData {
		public final String url;
		public final int type;
		public final float scale;

		public ImageData(String url, int type) {
			this(url, type, 1.0f);
		}

		public ImageData(String url, int type, float scale) {
			this.url = url;
			this.type = type;
			this.scale = scale;
		}

		String getKey() {
			return type == 1 ? url : "id_" + url;
		}
	}

	public ImageFetcher(Context context) {
		mImageCache = Utils.getImageCache(context);
	}

	/**
	 * Doubles the sample size while halving once more still leaves both sides at or above the
	 * request. For example, 1000x800 asked for 200x200 gives 4, since 1000/8 = 125 is too small. A
	 * zero or negative request gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public boolean downloadBitmapToCache(ImageData data) {
		Bitmap bitmap = downloadBitmap(data.url);
		if (bitmap == null) {
			return false;
		}
		// A scale of 1.0 skips resizing; 0.5 on 300x200 resizes to 150x100.
		if (data.scale != 1.0f) {
			bitmap = ImageHelper.resize(bitmap, Math.round(bitmap.getWidth() * data.scale), Math.round(bitmap.getHeight() * data.scale));
		}
		if (data.type == 3) {
			bitmap = ImageHelper.roundedCorner(bitmap);
		}
		mImageCache.addBitmapToCache(data.getKey(), bitmap);
		// Success is judged by whether the cache holds the key afterwards, not by the download
		// alone.
		return mImageCache.isExistsCache(data.getKey());
	}

	/**
	 * Any exception, such as a bad URL or an I/O error, gives null, and decodeStream also gives
	 * null for data it cannot decode. Once a connection is opened, it is disconnected whether or
	 * not the download succeeds.
	 */
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void loadImage(String url, ImageView imageView) {
		load(new ImageData(url, 1), imageView);
	}

	public void loadProfileImage(String url, ImageView imageView, boolean rounded) {
		load(new ImageData(url, rounded ? 3 : 2), imageView);
	}

	private void load(final ImageData data, final ImageView imageView) {
		// Captured before the thread starts, so if setExitTasksEarly(true) runs in the meantime
		// the two counts differ and the bitmap is not shown.
		final int exitCount = mExitCount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mImageCache.isExpiredCache(data.getKey())) {
					downloadBitmapToCache(data);
				}
				// Read back whether or not the download succeeded, so whatever the disk cache
				// holds for the key is what gets shown.
				final Bitmap bitmap = mImageCache.getBitmapFromDiskCache(data.getKey());
				MAIN_THREAD.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && exitCount == mExitCount) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Only true raises the counter; false leaves pending loads alone and does not undo an earlier
	 * exit.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		if (exitTasksEarly) {
			mExitCount++;
		}
	}
}

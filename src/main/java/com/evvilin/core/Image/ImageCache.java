package com.evvilin.core.Image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.evvilin.core.util.APIUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * This class holds our bitmap disk cache.
 */
public class ImageCache {

	/**
	 * Ignored while the format is PNG, which is lossless.
	 */
	private static final int DEFAULT_COMPRESS_QUALITY = 75;

	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	public static final String DEFAULT_DISK_CACHE_DIR = "image";

	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

	private ImageCacheParams mCacheParams;

	/**
	 * Requested bounds used to pick a sample size when reading from disk.
	 */
	protected int mImageWidth;
	protected int mImageHeight;

	/**
	 * Create a new ImageCache object using the specified parameters. This
	 * creates a disk cache.
	 * 
	 * @param context
	 *            The context to use
	 * @param cacheParams
	 *            The cache parameters to use to initialize the cache
	 */
	public ImageCache(Context context, ImageCacheParams cacheParams,
			int imageWidth, int imageHeight) {
		init(context, cacheParams);

		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            The unique name of the cache subdirectory.
	 * @param imageWidth
	 *            The requested image width.
	 * @param imageHeight
	 *            The requested image height.
	 * @return A new ImageCache object
	 */
	public static ImageCache findOrCreateCache(Context context,
			String uniqueName, int imageWidth, int imageHeight) {

		final ImageCacheParams cacheParams = new ImageCacheParams(context,
				uniqueName);

		return new ImageCache(context, cacheParams, imageWidth, imageHeight);
	}

	/*
	 * Initialize the cache, providing all parameters.
	 * 
	 * @param cacheParams The cache parameters to initialize the cache
	 */
	private void init(Context context, ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;

		// Set up disk cache
		File diskCacheDir = getDiskCacheDir(context, cacheParams.uniqueName);
		if (cacheParams.diskCacheEnabled) {
			if (!diskCacheDir.exists()) {
				// mkdir() creates only the last level, so the parent cache directory must already
				// exist. Nothing is created when the disk cache is disabled.
				diskCacheDir.mkdir();
			}
		}
	}

	/**
	 * Null key or bitmap is ignored. Synchronized so that two writes of the same key on this
	 * instance cannot interleave in one file.
	 */
	synchronized public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// Add to disk cache
			String diskKey = hashKeyForDisk(key);
			addBitmapToDiskCache(diskKey, bitmap);
		}
	}

	private void addBitmapToDiskCache(final String diskKey, final Bitmap data) {
		if (data != null && diskKey != null) {
			try {
				// With the context constructor, diskCacheDir is the parent of getDiskCacheDir(),
				// so this resolves back into the directory made in init(): ".../cache" + "/" +
				// uniqueName + "/" + hash.
				final File file = new File(mCacheParams.diskCacheDir
						+ File.separator + mCacheParams.uniqueName
						+ File.separator + diskKey);
				// Returns false if the file exists. FileOutputStream then truncates it, so an
				// existing entry is overwritten. A failed write is not reported to the caller.
				file.createNewFile();

				try (final FileOutputStream fos = new FileOutputStream(file);
						final BufferedOutputStream bos = new BufferedOutputStream(fos,
								16384)) {
					data.compress(mCacheParams.compressFormat,
							mCacheParams.compressQuality, bos);
					bos.flush();
				}

			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Two passes: the first reads only the dimensions, and the second decodes with a sample size
	 * chosen against mImageWidth and mImageHeight. Null when the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getBitmapFromDiskCache(final String key) {
		final String diskKey = hashKeyForDisk(key);

		Bitmap decodedBitmap = null;
		String filename = mCacheParams.diskCacheDir + File.separator
				+ mCacheParams.uniqueName + File.separator + diskKey;

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, decodeOptions);
		decodeOptions.inSampleSize = ImageFetcher.calculateInSampleSize(
				decodeOptions, mImageWidth, mImageHeight);
		decodeOptions.inJustDecodeBounds = false;

		try {
			decodedBitmap = BitmapFactory.decodeFile(filename, decodeOptions);
		} catch (Exception e) {
		}

		return decodedBitmap;
	}

	public boolean isExistsCache(String key) {
		final String diskKey = hashKeyForDisk(key);

		File file = new File(mCacheParams.diskCacheDir + File.separator
				+ mCacheParams.uniqueName + File.separator + diskKey);

		return file != null && file.exists();
	}

	/**
	 * A missing file counts as expired. toDays() truncates, so 47 hours gives 1 (not expired) and
	 * 48 hours gives 2 (expired).
	 */
	public boolean isExpiredCache(String key) {
		final String diskKey = hashKeyForDisk(key);

		File file = new File(mCacheParams.diskCacheDir + File.separator
				+ mCacheParams.uniqueName + File.separator + diskKey);

		if (file != null) {
			if (!file.exists()) {
				return true;
			}

			// Older than one day
			if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
					- file.lastModified()) > 1) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Class holding parameters for initializing our disk cache.
	 */
	public static class ImageCacheParams {
		public String uniqueName;
		public String diskCacheDir = DEFAULT_DISK_CACHE_DIR;
		public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

		/**
		 * Create a set of image cache parameters.
		 * 
		 * @param uniqueName
		 *            the unique identifier for each task used to store cache
		 *            files after image processing
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
			// The parent is stored so that diskCacheDir + uniqueName rebuilds the full
			// getDiskCacheDir() path.
			this.diskCacheDir = getDiskCacheDir(context, uniqueName).getParent();
		}

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}

	}

	// Creates a unique subdirectory of the designated app cache directory.
	// Tries to use external
	// but if not mounted, falls back on internal storage.
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and
		// use external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !isExternalStorageRemovable() ? getExternalCacheDir(context)
				.getPath() : context.getCacheDir().getPath();

		// External storage is used when it is mounted or built in; otherwise the internal cache
		// dir is used.
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		if (APIUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread, storage is assumed removable, so only the mounted state decides.
		return true;
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	public static File getExternalCacheDir(Context context) {
		if (hasExternalCacheDir()) {
			File path = context.getExternalCacheDir();
			if (path != null) {
				return path;
			}
		}

		// Fall back to constructing the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		// Mirrors the layout that Context.getExternalCacheDir() uses under the external storage
		// root.
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ cacheDir);
	}

	/**
	 * Check how much usable space is available at a given path.
	 * 
	 * @param path
	 *            The path to check
	 * @return The space available in bytes
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File path) {
		long usableSpace = 0;
		if (APIUtils.hasGingerbread()) {
			usableSpace = path.getUsableSpace();
		} else {
			final StatFs stats = new StatFs(path.getPath());
			// Both sides are cast to long before multiplying: 4096 bytes * 1,000,000 blocks =
			// 4,096,000,000, above the int maximum of 2,147,483,647.
			usableSpace = (long) stats.getBlockSize()
					* (long) stats.getAvailableBlocks();
		}
		return usableSpace;
	}

	/**
	 * Check if the OS version provides Context.getExternalCacheDir().
	 */
	public static boolean hasExternalCacheDir() {
		return APIUtils.hasFroyo();
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 * @return A unique, disk-safe file name
	 */
	public static String hashKeyForDisk(String key) {
		// SHA-1 gives 20 bytes, which is 40 hex characters. The fallback hashCode() is decimal and
		// may be negative. A null key throws.
		String cacheKey = "";

		String _key = key;
		try {
			final MessageDigest mDigest = MessageDigest
					.getInstance("SHA-1");
			mDigest.update(_key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(_key.hashCode());
		}

		String prefix = "";
		// Keeps "id_" visible in the filename, e.g. "id_" + 40 hex characters, so profile entries
		// stay separate from plain keys.
		if (_key.startsWith("id_")) {
			prefix = "id_";
		}

		return prefix + cacheKey;
	}

	public static String geCachePath(Context context) {
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) || !isExternalStorageRemovable() ? getExternalCacheDir(
				context).getPath() : context.getCacheDir().getPath();

		// Same storage choice as getDiskCacheDir(), with "image" as the subdirectory name.
		return cachePath + File.separator + DEFAULT_DISK_CACHE_DIR;
	}

	public static String geProfileCacheFilePath(Context context, String key) {
		return ImageCache.geCachePath(context) + File.separator
				+ ImageCache.hashKeyForDisk("id_" + key);
	}

	public static String geCacheFilePath(Context context, String key) {
		return ImageCache.geCachePath(context) + File.separator
				+ ImageCache.hashKeyForDisk(key);
	}

	public static String geCacheFileName(String key) {
		return ImageCache.hashKeyForDisk(key);
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask maps the signed byte to 0..255. A single digit is padded so that every byte
			// gives two characters, e.g. 0x0A becomes "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}

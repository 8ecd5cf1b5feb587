/*
 * Runs one queued sync job off the main thread and reports the result to a Callback on the main
 * thread. execute starts a new background thread that branches on the SyncObject's type. For the
 * three image types it downloads the image into the cache through ImageFetcher, then posts
 * onSuccess or onFailure through a Handler bound to the main looper. A null payload, or any
 * RuntimeException thrown during the work, is reported as onFailure(null).
 */
package com.evvilin.core.sync.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.util.Utils;

public class SyncTask implements Task<SyncTask.Callback> {

	
	/**
	 * One Handler is shared by every task, so all callbacks run on the main thread no matter which
	 * worker thread finishes.
	 */
	private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
	
	/**
	 * Each method is invoked on the main thread; onFailure may receive null when there was no
	 * payload or when the work threw.
	 */
	public interface Callback{
		public void onSuccess(SyncObject object);

		public void onFailure(SyncObject object);

		public void onFailureAndRetry();
	}
	
	public final SyncObject syncObject;

	public SyncTask(SyncObject object){	
		this.syncObject = object;
	}
	
	public SyncTask(SyncType type, String data){
		this.syncObject = new SyncObject(type, data);
	}
	public SyncTask(SyncType type, String data, boolean scale){
		this.syncObject = new SyncObject(type, data, scale);
	}
	
	@Override
	public void execute(final Context context, final Callback callback) {	
		new Thread(new Runnable() {					
			@Override
			public void run() {

				try {
					
					if (syncObject == null){
						
						MAIN_THREAD.post(new Runnable() {					
							@Override
							public void run() {
								callback.onFailure(null);						
							}
						});
						
					}else{
						
						// The density multiplier applies only when scale is set, for example 2.0
						// on a density-2 display; otherwise it stays 1.0.
						float scaleSize = 1.0f;
						if(syncObject.scale){
							scaleSize = context.getResources().getDisplayMetrics().density;
						}

						// The image branches differ only in the second ImageData argument, and
						// only the permanent type passes scaleSize.
						if (syncObject.type == SyncType.IMAGE_DOWNLOAD){
							
							final ImageFetcher fetcher = Utils.getImageFetcher(context);
							final String url = String.valueOf(syncObject.data);
							if (fetcher.downloadBitmapToCache(new ImageFetcher.ImageData(url, 1))){
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onSuccess(syncObject);						
									}
								});
							}else{
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onFailure(syncObject);						
									}
								});
							}
							
						}else if (syncObject.type == SyncType.IMAGE_DOWNLOAD_PERMANANT){
						
							final ImageFetcher fetcher = Utils.getImageFetcher(context);
							final String url = String.valueOf(syncObject.data);
							if (fetcher.downloadBitmapToCache(new ImageFetcher.ImageData(url, 2, scaleSize))){
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onSuccess(syncObject);						
									}
								});
							}else{
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onFailure(syncObject);						
									}
								});
							}
							
						}else if (syncObject.type == SyncType.IMAGE_DOWNLOAD_PERMANANT_ROUNDED){
						
							final ImageFetcher fetcher = Utils.getImageFetcher(context);
							final String url = String.valueOf(syncObject.data);
							if (fetcher.downloadBitmapToCache(new ImageFetcher.ImageData(url, 3))){
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onSuccess(syncObject);						
									}
								});
							}else{
								MAIN_THREAD.post(new Runnable() {					
									@Override
									public void run() {
										callback.onFailure(syncObject);						
									}
								});
							}
							
							
						}else if (syncObject.type == SyncType.FACEBOOK_STATUS_UPDATE){
							
							String.valueOf(syncObject.data);
							
							// This type posts success at once, with no network call made here.
							MAIN_THREAD.post(new Runnable() {					
								@Override
								public void run() {
									callback.onSuccess(syncObject);						
								}
							});
						}
					}
					
				} catch (RuntimeException e) {					
					// Only RuntimeException is caught here, and the payload is not passed on, so
					// the callback gets null.
					MAIN_THREAD.post(new Runnable() {					
						@Override
						public void run() {							
							callback.onFailure(null);						
						}
					});
				}
			}
		}).start();
	}
}

/*
 * Application that builds a Dagger object graph from WizzModule in onCreate. inject then fills
 * dependencies into objects such as the declared entry points SyncTaskQueue and SyncTaskService.
 * It also keeps lazily created static Gson and SyncTaskQueue instances. The module's queue
 * provider goes through the static getter, so injected and static callers share one queue.
 */
package com.evvilin.colorize.hd;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.sync.queue.SyncTaskQueue;
import com.evvilin.core.sync.queue.SyncTaskService;
import com.evvilin.core.util.Utils;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

public class WizzApplication extends Application {
	
	@Module(
			entryPoints = { SyncTaskQueue.class, SyncTaskService.class }
	)
	static class WizzModule {
		private final Context appContext;
		
		WizzModule(Context appContext) {
			this.appContext = appContext;
		}
		
		// Delegates to the static getter instead of constructing a queue, so the graph and
		// getTaskQueue return the same object.
		@Provides @Singleton SyncTaskQueue provideTaskQueue() {
			return getTaskQueue(appContext);
		}
		
		@Provides @Singleton Bus provideBus() {
			return new Bus();
		}
		
		// This Gson is built by the graph and is a different instance from the one getGson
		// creates.
		@Provides @Singleton Gson provideGson() {
	        return new GsonBuilder().create();
	    }
		
		@Provides @Singleton ImageFetcher provideImageFetcher() {
			return Utils.getImageFetcher(appContext);
		}
	}
	
	private static Gson gsonInstance;
    private static SyncTaskQueue taskQueueInstance;
    
    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new WizzModule(this));
    }
    
    private ObjectGraph objectGraph;
    
    /**
     * Only usable after onCreate has built the graph; objectGraph is null before that.
     */
    public void inject(Object object) {
		objectGraph.inject(object);
	}
    
    public static Gson getGson() {
        if (gsonInstance == null) {
            gsonInstance = new GsonBuilder().create();
        }
        return gsonInstance;
    }
    
    /**
     * The queue is built with the context from the first call, and context arguments on later
     * calls are ignored.
     */
    public static SyncTaskQueue getTaskQueue(Context context) {
    	if (taskQueueInstance == null) {
    		taskQueueInstance = new SyncTaskQueue(context);
    	}
    	
    	return taskQueueInstance;
    }
}

/*
 * Bus event that holds the data of a sync task that completed successfully.
 */
package com.evvilin.core.sync.queue;

public class SyncSuccessEvent {
	public final String url;
	
	public SyncSuccessEvent(String url){
		this.url = url;
	}
}

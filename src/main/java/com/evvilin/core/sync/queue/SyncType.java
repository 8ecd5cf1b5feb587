/*
 * Kinds of queued sync work, stored by name in the task queue.
 */
package com.evvilin.core.sync.queue;

/**
 * Types of tasks
 */
public enum SyncType {

	IMAGE_DOWNLOAD,
	
	PROFILE_DOWNLOAD,
	
	IMAGE_DOWNLOAD_PERMANANT,
	
	IMAGE_DOWNLOAD_PERMANANT_ROUNDED,
	
	FACEBOOK_STATUS_UPDATE;

}

/*
 * Immutable payload for one sync job: its SyncType, its data string, and a scale flag that
 * defaults to false.
 */
package com.evvilin.core.sync.queue;

public class SyncObject {

	public final String data;
	public final SyncType type;
	public final boolean scale;

	
	public SyncObject(SyncType type, String data) {
		this.data = data;
		this.type = type;
		this.scale = false;
	}

	public SyncObject(SyncType type, String data, boolean scale) {
		this.data = data;
		this.type = type;
		this.scale = scale;
	}
}

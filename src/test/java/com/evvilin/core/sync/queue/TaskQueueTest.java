/*
 * Tests, under Robolectric, the sync task queue that WizzApplication.getTaskQueue hands out and
 * the SyncTaskService that drains it. setUp calls WidgetHost.freshProcess, so each test starts
 * from a fresh app. The tests check three things: the order in which tasks are queued and removed,
 * that a task is dropped after repeated retries, and that queued pictures are downloaded from a
 * local PictureServer into ImageCache files.
 */
package com.evvilin.core.sync.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;

import com.evvilin.colorize.hd.WidgetHost;
import com.evvilin.colorize.hd.WizzApplication;
import com.evvilin.core.Image.ImageCache;
import com.evvilin.stubs.PictureServer;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

	private Application app;

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		app = WidgetHost.app();
	}

	/**
	 * Formats the head task as "TYPE data", or gives null when the queue is empty, so each check
	 * compares a single string.
	 */
	private String peek(SyncTaskQueue queue) {
		SyncTask task = queue.peek();
		return task == null ? null : task.syncObject.type + " " + task.syncObject.data;
	}

	/**
	 * Clears the shadow's record of started services and builds a new queue, then reports whether
	 * building it started a service, that is, whether a fresh queue resumes pending work.
	 */
	private boolean restartsDownloads() {
		shadowOf(app).clearStartedServices();
		new SyncTaskQueue(app);
		return shadowOf(app).getNextStartedService() != null;
	}

	@Test
	public void queueAddsPeeksAndRemovesThroughItsProvider() {
		SyncTaskQueue queue = WizzApplication.getTaskQueue(app);
		queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, "http://a"));
		queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT, "http://b"));
		assertEquals("IMAGE_DOWNLOAD http://a", peek(queue));
		queue.remove(queue.peek().syncObject);
		queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, "http://a"));
		assertEquals("once a day", "IMAGE_DOWNLOAD_PERMANANT http://b", peek(queue));
		// While b is still queued, a new queue is expected to start a service. Once the last task
		// is removed, a new queue is expected not to start one.
		assertTrue(restartsDownloads());
		queue.remove(queue.peek().syncObject);
		assertNull(peek(queue));
		assertFalse(restartsDownloads());
	}

	@Test
	public void serviceDropsATaskThatKeepsAskingForRetry() {
		SyncTaskService service = Robolectric.buildService(SyncTaskService.class).create().get();
		service.queue.add(new SyncTask(SyncType.PROFILE_DOWNLOAD, "http://a"));
		service.queue.add(new SyncTask(SyncType.PROFILE_DOWNLOAD, "http://b"));
		// Five failure-and-retry calls on the head task are expected to drop a, which leaves b at
		// the head.
		for (int i = 0; i < 5; i++) service.onFailureAndRetry();
		assertEquals("PROFILE_DOWNLOAD http://b", peek(service.queue));
	}

	@Test
	public void serviceDownloadsQueuedPicturesIntoTheCache() throws Exception {
		PictureServer server = new PictureServer();
		try {
			String plain = server.add("plain", Color.RED);
			String profile = server.add("profile", Color.BLUE);
			String missing = server.url("/missing.png");
			ServiceController<SyncTaskService> controller = Robolectric.buildService(SyncTaskService.class).create();
			SyncTaskService service = controller.get();
			SyncTaskQueue queue = WizzApplication.getTaskQueue(app);
			// Tasks added through getTaskQueue reach the service only if both hold this same
			// instance.
			assertSame("one queue serves the app and the graph", queue, service.queue);
			final List<String> succeeded = new ArrayList<>();
			// Records the URL of each SyncSuccessEvent posted on the service's bus, in the order
			// the events arrive.
			service.bus.register(new Object() {
				@Subscribe
				public void onSuccess(SyncSuccessEvent event) {
					succeeded.add(event.url);
				}
			});
			queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, plain));
			// The server answers this path with 404, so the task is expected not to succeed and to
			// leave no cache file, although the queue still ends up empty.
			queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD, missing));
			queue.add(new SyncTask(SyncType.IMAGE_DOWNLOAD_PERMANANT_ROUNDED, profile));
			// Delivers the start command with flags 0 and startId 1.
			controller.startCommand(0, 1);
			// Polls every 20 ms for up to 10 s (10_000_000_000 ns) until the service stops itself,
			// running WidgetHost.idle on each pass. On a timeout the loop also ends, so the
			// assertions fail rather than the test hanging.
			for (long end = System.nanoTime() + 10_000_000_000L; !shadowOf(service).isStoppedBySelf() && System.nanoTime() < end;) {
				Thread.sleep(20);
				WidgetHost.idle();
			}
			assertEquals(Arrays.asList(plain, profile), succeeded);
			assertNull(queue.peek());
			assertTrue(new File(ImageCache.geCacheFilePath(app, plain)).isFile());
			// The rounded permanent download is expected at the profile cache path, not the plain
			// one.
			assertTrue(new File(ImageCache.geProfileCacheFilePath(app, profile)).isFile());
			assertFalse(new File(ImageCache.geCacheFilePath(app, missing)).exists());
		} finally {
			// Stopping the server in finally releases its port even when an assertion fails.
			server.stop();
		}
	}
}

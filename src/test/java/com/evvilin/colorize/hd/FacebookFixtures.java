package com.evvilin.colorize.hd;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import com.evvilin.colorize.hd.Facebook.FacebookAccount;
import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.core.DataContract;
import com.evvilin.stubs.GraphServer;
import com.evvilin.stubs.PictureServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Facebook input of the start and the tests, posted to the Graph stand-in, and signing in as a person would. */
public class FacebookFixtures {
	public static final String OWNER = "Alice Owner", FRIEND = "Bob Friend";
	public static String owner, friend, hikers, hello;
	private static PictureServer pictures;

	/** A friend posts three statuses (one with a picture, one in the group Hikers) and comments twice on the first. */
	public static GraphServer seed() throws Exception {
		GraphServer graph = GraphServer.start();
		if (pictures == null) pictures = new PictureServer();
		owner = graph.user(OWNER);
		friend = graph.user(FRIEND);
		hikers = graph.group("Hikers", owner, friend);
		long day = System.currentTimeMillis() - 24 * 3600000L; // made a day back, a minute apart
		// hello is set inside the call because the two comments below are posted on it.
		graph.time(hello = graph.post(friend, "me/feed", "message", "Hello from Bob"), day);
		graph.time(graph.post(friend, hikers + "/feed", "message", "Hike on Sunday?"), day + 60000);
		// Posted with no_story: it is in the album but not among the three feed items the tests
		// expect.
		graph.time(graph.post(friend, "me/photos", "url", pictures.add("lake_s", Color.BLUE), "no_story", "true"), day + 120000);
		graph.time(graph.post(friend, "me/photos", "url", pictures.add("sunset_s", Color.RED), "message", "Sunset at the lake"), day + 180000);
		graph.time(graph.post(friend, hello + "/comments", "message", "Anyone around?"), day + 240000);
		// Times run from day+0 to day+5 min, so newest first the feed reads sunset, hike, hello.
		graph.time(graph.post(friend, hello + "/comments", "message", "See you there"), day + 300000);
		return graph;
	}

	public static void signIn(GraphServer graph) throws Exception {
		signIn(graph, Robolectric.buildActivity(FacebookAccount.class).setup().get());
	}

	/** Signs in as the owner on the sign-in screen; waits for the sync that follows. */
	public static void signIn(GraphServer graph, FacebookAccount account) throws Exception {
		account.findViewById(R.id.sign_in_button).performClick();
		graph.signIn(account, OWNER);
		// IsLoading is also false before the sync starts; requiring group rows keeps that moment
		// from passing.
		await(() -> !FacebookDataProvider.IsLoading && rows(DataContract.Facebook.CONTENT_GROUP_URI) > 0);
	}

	private static int rows(Uri uri) {
		try (Cursor c = WidgetHost.app().getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Runs the main looper until done holds (worker threads post their results to it). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; on timeout it returns quietly and the caller's
		// assert fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			WidgetHost.idle();
		}
		// One last idle runs what the final round posted, even when done held at once.
		WidgetHost.idle();
	}
}

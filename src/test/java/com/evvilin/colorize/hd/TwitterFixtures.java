package com.evvilin.colorize.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvilin.colorize.hd.Twitter.TwitterAccount;
import com.evvilin.colorize.hd.Twitter.TwitterDataProvider;
import com.evvilin.core.Twitter.Twitter;
import com.evvilin.stubs.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.robolectric.Robolectric;

/** The Twitter input of the start and the tests: the stand-in server, another user's tweets and DM, the sign-in. */
public class TwitterFixtures {
	public static TwitterServer server;
	public static TwitterServer.User me, ada, charles;
	public static TwitterServer.Tweet mention, pictured, retweeted;

	/** Starts the stand-in, points the app at it and seeds it: ada posts three tweets (one mentions the user who signs
	 * in, one has a picture, one charles retweets) and sends that user a DM. */
	public static TwitterServer start() throws Exception {
		server = new TwitterServer();
		// The app reads its API and OAuth base URLs from these properties, so they must be set
		// before a Twitter client is built.
		System.setProperty(Twitter.API_URL_PROPERTY, server.url + "1.1/");
		System.setProperty(Twitter.OAUTH_URL_PROPERTY, server.url + "oauth/");
		// The server hands out a session for signInAs, so the user "me" is the one who signs in.
		me = server.signInAs = server.user("colorize", "Colorize HD");
		ada = server.user("ada", "Ada Lovelace");
		charles = server.user("babbage", "Charles Babbage");
		mention = server.tweet(ada, "Hello @colorize, notes at https://example.org/notes #analytical", null);
		pictured = server.tweet(ada, "The engine at work", "engine.png");
		retweeted = server.tweet(ada, "The engine weaves algebraic patterns", null);
		server.retweet(charles, retweeted);
		server.message(ada, me, "Shall we meet on Tuesday?");
		return server;
	}

	/** Signs in as a phone's user would: TwitterAccount's button, the sign-in page, its redirect to the callback. */
	public static TwitterAccount signIn() throws Exception {
		TwitterAccount account = Robolectric.buildActivity(TwitterAccount.class).setup().get();
		account.findViewById(R.id.sign_in_button).performClick();
		// The button requests a token on a worker thread, and the sign-in page loads only after
		// that thread finishes.
		await();
		WebView web = account.findViewById(R.id.webkitWebView);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// With redirects off, the Location header (the callback URL) can be handed to the WebView
		// client the way a WebView would.
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		await();
		return account;
	}

	/** The scheduled sync of the chosen list (timeline, mentions or messages). */
	public static void sync() throws InterruptedException {
		TwitterDataProvider.syncNewData(WidgetHost.app());
		await();
	}

	/** Picks an entry of a list screen (TwitterMenu, TwitterActionMenu) by its action tag. */
	public static void choose(ListActivity screen, String action) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Entries are matched by the tag on their view, not by position or label.
			if (action.equals(v.getTag())) {
				list.performItemClick(v, i, i);
				WidgetHost.idle();
				return;
			}
		}
		// Reached only when no entry carries the tag.
		throw new AssertionError("no entry " + action);
	}

	/** The widget row whose visible text contains the given text. */
	public static View row(List<View> items, String text) {
		for (View v : items) if (WidgetHost.text(v).contains(text)) return v;
		throw new AssertionError("no row with " + text);
	}

	/** Waits for the app's worker threads (requests, sign-in), then runs what they posted to the main thread. */
	public static void await() throws InterruptedException {
		WidgetHost.idle();
		// Only threads whose class lives in an com.evvilin. package are joined, each for at most
		// 10 s. Other threads are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.evvilin.")) t.join(10000);
		}
		// The joined threads may have posted results to the main looper, so it is run again.
		WidgetHost.idle();
	}
}

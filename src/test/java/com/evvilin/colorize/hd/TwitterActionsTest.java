/*
 * Exercises what a click on a Twitter widget row opens: the action menu with reply, quote, retweet
 * and link choices, the status pager, the direct message view and the post screen. setUp signs in
 * and places one widget per test, and clickRow syncs and clicks a row by its text. Work that
 * reaches the stub server runs off the main thread, so each test idles the main looper and awaits
 * the fixtures before checking what the server stored.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.TwitterFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.evvilin.colorize.hd.Twitter.TwitterActionMenu;
import com.evvilin.colorize.hd.Twitter.TwitterFragmentPagerSupport;
import com.evvilin.colorize.hd.Twitter.TwitterMessageView;
import com.evvilin.colorize.hd.Twitter.TwitterPost;
import com.evvilin.colorize.hd.Twitter.TwitterWidgetProvider;
import com.evvilin.stubs.TwitterServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterActionsTest {
	private TwitterServer server;
	/**
	 * App widget id of the widget placed in setUp.
	 */
	private int widget;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		server = TwitterFixtures.start();
		TwitterFixtures.signIn();
		widget = WidgetHost.place(TwitterWidgetProvider.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Syncs the widget's list, clicks the row showing text and returns the screen the click opens. */
	private Intent clickRow(String text) throws Exception {
		TwitterFixtures.sync();
		List<View> items = WidgetHost.items(widget);
		WidgetHost.click(widget, row(items, text), R.id.item_layout);
		return shadowOf(WidgetHost.app()).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checks the intent's explicit component rather than resolving it, then builds the
		// activity through create, start and resume.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Intent choose(Intent menu, String action) {
		// Opens a fresh menu from the same intent for each choice, because a choice ends the menu;
		// returns the activity the choice starts.
		TwitterFixtures.choose(open(TwitterActionMenu.class, menu), action);
		return shadowOf(WidgetHost.app()).getNextStartedActivity();
	}

	@Test
	public void actionMenuRepliesQuotesRetweetsAndOpensTheBrowser() throws Exception {
		// With this preference on, a row click opens the action menu.
		Preferences.setPref(WidgetHost.app(), "PREF_SHOW_DIALOG_" + WidgetType.TWITTER.ordinal(), true);
		Intent menu = clickRow("Hello @colorize");
		Intent reply = choose(menu, "REPLY");
		// A reply starts the post screen prefilled with the author's handle and a space.
		assertEquals("@ada ", reply.getStringExtra("ED"));
		assertEquals("\"@ada Hello @colorize, notes at http://example.org/notes #analytical\"", choose(menu, "QUOTE").getStringExtra("ED"));
		assertEquals(TwitterPost.class.getName(), reply.getComponent().getClassName());
		String id = TwitterFixtures.mention.id + "";
		// The choices cover the favorite intent, the link in the tweet's text, the user profile
		// and the hashtag search.
		String[] links = { "https://twitter.com/intent/favorite?tweet_id=" + id, "http://example.org/notes",
				"https://twitter.com/intent/user?screen_name=colorize", "https://twitter.com/#!/search/#analytical" };
		for (String link : links) {
			Intent browser = choose(menu, link);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(link, browser.getDataString());
		}

		TwitterFixtures.choose(open(TwitterActionMenu.class, menu), "RETWEET");
		// Lets the main looper run the posted work that starts the retweet, then waits for the
		// request to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TwitterFixtures.await();
		TwitterServer.Tweet retweet = server.tweets.get(server.tweets.size() - 1);
		assertSame(TwitterFixtures.me, retweet.user);
		// The newest server tweet is a retweet by the signed-in user of the clicked mention.
		assertSame(TwitterFixtures.mention, retweet.retweeted);
	}

	/** As a phone does, refuses a connection opened on the main thread; the retweet runs on a worker while the menu
	 * stays open under its progress dialog, and closes the menu once the server has answered. */
	@Test
	public void retweetRunsOffTheMainThreadWhileTheMenuWaits() throws Exception {
		Preferences.setPref(WidgetHost.app(), "PREF_SHOW_DIALOG_" + WidgetType.TWITTER.ordinal(), true);
		TwitterActionMenu menu = open(TwitterActionMenu.class, clickRow("Hello @colorize"));
		ProxySelector proxies = ProxySelector.getDefault();
		// Throws for any connection looked up on the main thread and connects directly for every
		// other thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
				return Collections.singletonList(Proxy.NO_PROXY);
			}
			@Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		try {
			synchronized (server) { // holds the server's answer until the menu is checked
				TwitterFixtures.choose(menu, "RETWEET");
				assertFalse(menu.isFinishing());
			}
			// After the lock is released, the server answers; idling then lets the menu handle the
			// answer and close.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TwitterFixtures.await();
		} finally {
			// Puts back the JVM-wide proxy selector so later tests connect normally.
			ProxySelector.setDefault(proxies);
		}
		assertTrue(menu.isFinishing());
		assertSame(TwitterFixtures.mention, server.tweets.get(server.tweets.size() - 1).retweeted);
	}

	@Test
	public void messageViewShowsTheConversationAndSends() throws Exception {
		// Adds a reply from the signed-in user to Ada, so the conversation holds two messages.
		server.message(TwitterFixtures.me, TwitterFixtures.ada, "Yes, at noon");
		Preferences.setDataType(WidgetHost.app(), WidgetType.TWITTER, "DM");
		TwitterMessageView view = open(TwitterMessageView.class, clickRow("Shall we meet"));
		assertEquals("Ada Lovelace", ((TextView) view.findViewById(R.id.name_item)).getText().toString());
		// Both messages between the two users appear in the conversation.
		assertEquals(2, view.getListAdapter().getCount());
		((TextView) view.findViewById(R.id.post_edit)).setText("See you then");
		view.findViewById(R.id.post_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TwitterFixtures.await();
		TwitterServer.Message sent = server.messages.get(server.messages.size() - 1);
		assertEquals("See you then", sent.text);
		assertSame(TwitterFixtures.me, sent.sender);
		// The sent message goes from the signed-in user to the other side of the conversation.
		assertSame(TwitterFixtures.ada, sent.recipient);
	}

	@Test
	public void postSendsTheStatusAndShowsAnErrorAnswer() throws Exception {
		WidgetHost.click(widget, R.id.post_button);
		Intent intent = shadowOf(WidgetHost.app()).getNextStartedActivity();
		assertEquals(TwitterPost.ACTION, intent.getAction());
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, intent).setup().get();
		TextView edit = post.findViewById(R.id.post_edit);
		edit.setText("Posting from the widget");
		// The title shows the length of the text: "Posting from the widget" is 23 characters.
		assertEquals("Status Update - 23", ((TextView) post.findViewById(R.id.title)).getText().toString());
		post.findViewById(R.id.share_button).performClick();
		TwitterFixtures.await();
		assertTrue(post.isFinishing());
		assertEquals("Posting from the widget", server.tweets.get(server.tweets.size() - 1).text);

		post = Robolectric.buildActivity(TwitterPost.class, intent).setup().get();
		((TextView) post.findViewById(R.id.post_edit)).setText(new String(new char[141]).replace('\0', 'a'));
		post.findViewById(R.id.share_button).performClick();
		TwitterFixtures.await();
		// The rejected status keeps the screen open and reports the error in a toast.
		assertFalse(post.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Status is over 140 characters."));
	}

	@Test
	public void statusPagerShowsTheClickedTweet() throws Exception {
		View page = open(TwitterFragmentPagerSupport.class, clickRow("Retweeted")).getWindow().getDecorView();
		// The page shows who retweeted, then the original author, handle and text, and the
		// retweeted tweet's time, not the retweet's.
		assertEquals("Charles Babbage Retweeted | Ada Lovelace | @ada | The engine weaves algebraic patterns | "
				+ DateUtils.getRelativeTimeSpanString(TwitterFixtures.retweeted.time), WidgetHost.text(page));
	}
}

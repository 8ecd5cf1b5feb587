/*
 * Drives the Twitter list and stack widgets against the local TwitterServer seeded by
 * TwitterFixtures. A test signs in or not, places a widget through WidgetHost, triggers a refresh,
 * a sync, a menu choice or a card button, then checks the rendered rows. Rows are compared by
 * their visible texts joined with " | ", so a change to the order or visibility of a row's views
 * shows up as a text mismatch.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.TwitterFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.evvilin.colorize.hd.Twitter.ConfigurationActivity;
import com.evvilin.colorize.hd.Twitter.TwitterMenu;
import com.evvilin.colorize.hd.Twitter.TwitterStackWidgetProvider;
import com.evvilin.colorize.hd.Twitter.TwitterWidgetProvider;
import com.evvilin.core.Settings;
import com.evvilin.stubs.TwitterServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterWidgetTest {
	private TwitterServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before seeding so that no static from the previous test, such as a set IsLoading
		// flag, carries into this one.
		WidgetHost.freshProcess();
		server = TwitterFixtures.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Presses the header refresh button and waits for the request threads and the main looper. It
	 * then renders the collection again from the widget's service, so the list reflects the data
	 * after the refresh.
	 */
	private List<View> refresh(int id) throws Exception {
		WidgetHost.click(id, R.id.refresh_button);
		TwitterFixtures.await();
		return WidgetHost.items(id);
	}

	@Test
	public void listWidgetSyncsAndShowsTweets() throws Exception {
		TwitterFixtures.signIn();
		List<View> items = refresh(WidgetHost.place(TwitterWidgetProvider.class));
		// The three seeded tweets plus the retweet give four rows; row() takes the first row
		// containing "Retweeted".
		assertEquals(4, items.size());
		View retweet = row(items, "Retweeted");
		assertEquals("Charles Babbage Retweeted | Ada Lovelace | @ada | The engine weaves algebraic patterns | "
				+ DateUtils.getRelativeTimeSpanString(TwitterFixtures.retweeted.time), WidgetHost.text(retweet));
		assertEquals(View.VISIBLE, row(items, "The engine at work").findViewById(R.id.twitter_link_image).getVisibility());
		assertEquals(View.GONE, retweet.findViewById(R.id.twitter_link_image).getVisibility());
	}

	@Test
	public void moreRowPagesOn() throws Exception {
		// 47 more tweets plus the four seeded entries make 51. The first page stops after 50 rows,
		// so index 50 is More. Clicking it through the list's template with the row's fill-in
		// brings the 51st entry into that slot.
		for (int i = 0; i < 47; i++) server.tweet(TwitterFixtures.ada, "Note " + i, null);
		Preferences.setPref(WidgetHost.app(), "PREF_MAX_LOAD_ITEM_" + WidgetType.TWITTER.ordinal(), "100");
		TwitterFixtures.signIn();
		int id = WidgetHost.place(TwitterWidgetProvider.class);
		List<View> items = refresh(id);
		assertEquals(51, items.size());
		assertEquals("More", WidgetHost.text(items.get(50)));
		WidgetHost.click(id, items.get(50), R.id.txtSeeMore);
		items = WidgetHost.items(id);
		assertEquals(51, items.size());
		assertNotEquals("More", WidgetHost.text(items.get(50)));
	}

	@Test
	public void lastReadPositionIsTheCountOfNewTweets() throws Exception {
		TwitterFixtures.signIn();
		int id = WidgetHost.place(TwitterWidgetProvider.class);
		// The second refresh brings exactly one new tweet. That count is stored as the last-read
		// position for both the list type and the stack type.
		refresh(id);
		server.tweet(TwitterFixtures.ada, "A new tweet", null);
		refresh(id);
		assertEquals(1, Settings.getLastReadPosition(WidgetHost.app(), WidgetType.TWITTER));
		assertEquals(1, Settings.getLastReadPosition(WidgetHost.app(), WidgetType.TWITTER_STACK));
	}

	@Test
	public void withoutSessionItAsksToSignInAndWithABadTokenShowsNothing() throws Exception {
		int id = WidgetHost.place(TwitterWidgetProvider.class);
		assertTrue(WidgetHost.text(WidgetHost.view(id)).contains("Sign in to Twitter"));
		assertTrue(refresh(id).isEmpty());
		assertEquals("Please sign in to Twitter first", ShadowToast.getTextOfLatestToast());

		// Tokens that no sign-in issued still count as a session, so the sign-in prompt goes away,
		// yet the refresh shows no rows.
		Preferences.setPref(WidgetHost.app(), "TWITTERUSERKEY", "revoked");
		Preferences.setPref(WidgetHost.app(), "TWITTERUSERSECRET", "revoked");
		id = WidgetHost.place(TwitterWidgetProvider.class);
		assertTrue(!WidgetHost.text(WidgetHost.view(id)).contains("Sign in"));
		assertTrue(refresh(id).isEmpty());
	}

	@Test
	public void stackCardSyncButtonSyncs() throws Exception {
		TwitterFixtures.signIn();
		// The sync runs before the stack widget exists, so its four cards show without a refresh.
		TwitterFixtures.sync();
		int id = WidgetHost.place(TwitterStackWidgetProvider.class);
		List<View> cards = WidgetHost.items(id);
		assertEquals(4, cards.size());
		server.tweet(TwitterFixtures.ada, "A new card", null);
		WidgetHost.click(id, cards.get(0), R.id.refresh_button);
		TwitterFixtures.await();
		assertTrue(WidgetHost.text(row(WidgetHost.items(id), "A new card")).startsWith("Ada Lovelace | @ada | A new card"));
	}

	@Test
	public void menuSwitchesListsAndOpensSettings() throws Exception {
		TwitterFixtures.signIn();
		int id = WidgetHost.place(TwitterWidgetProvider.class);
		WidgetHost.click(id, R.id.menu_button);
		Intent menuIntent = shadowOf(WidgetHost.app()).getNextStartedActivity();
		// Each entry is a menu action tag, the expected row count and a text that one row must
		// contain. A new TwitterMenu is built from the same kept intent for each choice.
		String[][] lists = { { "M", "1", "Hello @colorize" }, { "DM", "1", "Shall we meet on Tuesday?" }, { "S", "4", "Retweeted" } };
		for (String[] list : lists) {
			TwitterFixtures.choose(Robolectric.buildActivity(TwitterMenu.class, menuIntent).setup().get(), list[0]);
			TwitterFixtures.await();
			List<View> items = WidgetHost.items(id);
			assertEquals(list[0], Integer.parseInt(list[1]), items.size());
			row(items, list[2]);
		}
		TwitterFixtures.choose(Robolectric.buildActivity(TwitterMenu.class, menuIntent).setup().get(), "1");
		assertEquals(ConfigurationActivity.class.getName(), shadowOf(WidgetHost.app()).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Drives the merged TimeLine widgets end to end against stub Twitter and Facebook servers. A test
 * places a list or stack widget, clicks its buttons and rows, and waits for the Twitter sync and
 * the Facebook sync that follows it. It then checks the rows, the activity each click starts, and
 * the menu, settings and post screens those activities open. setUp starts both servers and
 * tearDown stops them, and the Facebook post times are set against the tweet times, so the
 * expected merge orders are fixed.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.TwitterFixtures.choose;
import static com.evvilin.colorize.hd.WidgetHost.app;
import static com.evvilin.colorize.hd.WidgetHost.items;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.hd.Facebook.FacebookAccount;
import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.Facebook.FacebookFragmentPagerSupport;
import com.evvilin.colorize.hd.Facebook.FacebookPost;
import com.evvilin.colorize.hd.TimeLine.ConfigurationActivity;
import com.evvilin.colorize.hd.TimeLine.TimeLineMenu;
import com.evvilin.colorize.hd.TimeLine.TimeLinePost;
import com.evvilin.colorize.hd.TimeLine.TimeLineStackWidgetProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineWidgetProvider;
import com.evvilin.colorize.hd.Twitter.TwitterAccount;
import com.evvilin.colorize.hd.Twitter.TwitterActionMenu;
import com.evvilin.colorize.hd.Twitter.TwitterPost;
import com.evvilin.stubs.GraphServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeLineWidgetTest {
	/**
	 * Stub Facebook server from the seed; tests use it to add posts and to set their times.
	 */
	private GraphServer graph;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		TwitterFixtures.start();
		graph = FacebookFixtures.seed();
		// Two seconds after the mention, so "Hello from Bob" sorts above every tweet.
		graph.time(FacebookFixtures.hello, TwitterFixtures.mention.time + 2000); // as in the start: newer than the tweets
	}

	@After
	public void tearDown() {
		TwitterFixtures.server.stop();
		graph.stop();
	}

	private void signIn() throws Exception {
		TwitterFixtures.signIn();
		FacebookFixtures.signIn(graph);
	}

	/** Waits for the Twitter sync and the Facebook sync it chains. */
	private static void await() throws Exception {
		TwitterFixtures.await();
		FacebookFixtures.await(() -> !FacebookDataProvider.IsLoading);
	}

	private static List<View> refresh(int id) throws Exception {
		WidgetHost.click(id, R.id.refresh_button);
		await();
		return items(id);
	}

	private static Intent started() {
		// Takes the next started activity off the shadow's queue, so each call returns a different
		// intent.
		return shadowOf(app()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Resolves the intent through the manifest, so implicit intents such as
		// TimeLinePost.ACTION are checked too, then builds the activity through create, start and
		// resume.
		assertEquals(screen.getName(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void click(PreferenceFragment screen, String key) {
		Preference button = screen.findPreference(key);
		// Calls the preference's click listener directly.
		button.getOnPreferenceClickListener().onPreferenceClick(button);
	}

	private static void assertRows(List<View> items, String... texts) {
		// Checks the count first; each row must then contain its fragment, in order, and a failure
		// reports the row's full text.
		assertEquals(texts.length, items.size());
		for (int i = 0; i < texts.length; i++) assertTrue(text(items.get(i)), text(items.get(i)).contains(texts[i]));
	}

	@Test
	public void listMergesPostsAndTweetsNewestFirstPagesOnAndOpensTheRows() throws Exception {
		signIn();
		// One minute older than the mention, so this post lands after all four tweets but above
		// the older seeded posts.
		graph.time(graph.post(FacebookFixtures.friend, "me/feed", "message", "Lunch at noon"), TwitterFixtures.mention.time - 60000);
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		List<View> items = refresh(id);
		assertRows(items, "Bob Friend | Hello from Bob", "@ada", "@ada", "@ada", "@ada", "Bob Friend | Lunch at noon",
				"Bob Friend | Sunset at the lake", "Bob Friend | Hike on Sunday?");

		WidgetHost.click(id, items.get(0), R.id.item_layout);
		FacebookFragmentPagerSupport viewer = open(FacebookFragmentPagerSupport.class, started());
		// FragmentPagerAdapter tags page 0 of the pager as "android:switcher:<pager id>:0".
		assertTrue(text(viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.detail_pager + ":0").getView())
				.startsWith("Bob Friend | Hello from Bob"));
		// With this preference on, a tweet row opens the action menu, and EDID carries the tweet
		// id.
		Preferences.setPref(app(), "PREF_SHOW_DIALOG_" + WidgetType.TWITTER.ordinal(), true);
		WidgetHost.click(id, TwitterFixtures.row(items, "Hello @colorize"), R.id.item_layout);
		Intent actions = started();
		assertEquals(TwitterActionMenu.class.getName(), actions.getComponent().getClassName());
		assertEquals(TwitterFixtures.mention.id + "", actions.getStringExtra("EDID"));

		// 43 new tweets plus the 8 rows above make 51, and the raised Twitter load limit lets the
		// sync fetch them all.
		for (int i = 0; i < 43; i++) TwitterFixtures.server.tweet(TwitterFixtures.ada, "Note " + i, null);
		Preferences.setPref(app(), "PREF_MAX_LOAD_ITEM_" + WidgetType.TWITTER.ordinal(), "100");
		items = refresh(id);
		// 50 rows fill the page and a More row makes the 51st item.
		assertEquals(51, items.size());
		assertEquals("More", text(items.get(50)));
		WidgetHost.click(id, items.get(50), R.id.txtSeeMore);
		items = items(id);
		assertEquals(51, items.size());
		// After More the list still has 51 items, now all real rows, and the last is the oldest
		// post.
		assertTrue(text(items.get(50)).startsWith("Bob Friend | Hike on Sunday?"));
	}

	@Test
	public void stackCardsShowTheMergedFeedsWithSyncPostAndMenuButtons() throws Exception {
		signIn();
		int id = WidgetHost.place(TimeLineStackWidgetProvider.class);
		List<View> cards = items(id);
		// Before any refresh only the three Facebook posts are listed.
		assertRows(cards, "Hello from Bob", "Sunset at the lake", "Hike on Sunday?");
		WidgetHost.click(id, cards.get(0), R.id.refresh_button);
		await();
		cards = items(id);
		assertRows(cards, "Hello from Bob", "@ada", "@ada", "@ada", "@ada", "Sunset at the lake", "Hike on Sunday?");
		// Each card carries its own post and menu buttons; the click is made on the second card.
		WidgetHost.click(id, cards.get(1), R.id.post_button);
		assertEquals(TimeLinePost.ACTION, started().getAction());
		WidgetHost.click(id, cards.get(0), R.id.menu_button);
		assertEquals(TimeLineMenu.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void menuSwitchesToAFacebookGroupOrTheMentionsAndOpensSettings() throws Exception {
		signIn();
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		WidgetHost.click(id, R.id.menu_button);
		Intent menu = started();
		ListView list = open(TimeLineMenu.class, menu).getListView();
		// Fills the ListView's rows so their text can be read.
		shadowOf(list).populateItems();
		assertEquals("New Feed | Facebook Feed | Twitter Feed | Facebook Profile | Twitter Direct Messages | Twitter Mentions | (1) Hikers | Settings",
				text(list));
		// Each choice reopens the menu from the same intent, because a choice ends the menu
		// screen.
		choose(open(TimeLineMenu.class, menu), FacebookFixtures.hikers);
		await();
		assertRows(items(id), "Bob Friend | Hike on Sunday?");
		choose(open(TimeLineMenu.class, menu), "M");
		await();
		assertRows(items(id), "Hello @colorize");
		// "1" opens the settings screen instead of switching the feed.
		choose(open(TimeLineMenu.class, menu), "1");
		assertEquals(ConfigurationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aFacebookGroupSyncOfTheListEndsTheTwitterWidgetsLoadingToo() throws Exception {
		signIn();
		Preferences.setDataType(app(), WidgetType.TIMELINE, FacebookFixtures.hikers);
		// The list's data type is set to the hikers group before placing it, so only that group's
		// post is shown.
		assertRows(refresh(WidgetHost.place(TimeLineWidgetProvider.class)), "Bob Friend | Hike on Sunday?");
		assertFalse(Preferences.getLoadingVal(app(), WidgetType.TWITTER)); // the Twitter widgets' spinner, set by the list's sync
	}

	@Test
	public void settingsScreenSignsInToFacebookAndTwitter() throws Exception {
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		// With no account signed in, the widget shows a sign-in prompt instead of rows.
		assertTrue(text(WidgetHost.view(id)).contains("Sign in to Facebook or Twitter"));
		WidgetHost.click(id, R.id.setting_text);
		ConfigurationActivity settings = open(ConfigurationActivity.class, started());
		PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		click(screen, "FACEBOOK_LOGIN");
		FacebookFixtures.signIn(graph, open(FacebookAccount.class, started()));
		// The preference key is spelled as the settings screen defines it.
		click(screen, "TWITER_LOGIN");
		assertEquals(TwitterAccount.class.getName(), started().getComponent().getClassName());
		TwitterFixtures.signIn();
		click(screen, "SAVE");
		// Three Facebook posts plus four tweets.
		assertEquals(7, refresh(id).size());
		assertFalse(text(WidgetHost.view(id)).contains("Sign in"));
	}

	@Test
	public void postScreenPostsToFacebookOrTwitter() throws Exception {
		signIn();
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		WidgetHost.click(id, R.id.post_button);
		TimeLinePost chooser = open(TimeLinePost.class, started());
		choose(chooser, "Facebook");
		FacebookPost facebook = open(FacebookPost.class, started());
		((TextView) facebook.findViewById(R.id.post_edit)).setText("Back from the hike");
		facebook.findViewById(R.id.share_button).performClick();
		// Waits until the Facebook post screen ends itself, which follows the server's answer.
		FacebookFixtures.await(facebook::isFinishing);
		// The chooser stays open, so the same screen is used again for Twitter.
		choose(chooser, "Twitter");
		TwitterPost twitter = open(TwitterPost.class, started());
		((TextView) twitter.findViewById(R.id.post_edit)).setText("Back home");
		twitter.findViewById(R.id.share_button).performClick();
		TwitterFixtures.await();
		List<View> items = refresh(id);
		// Finds each new post among the refreshed rows; the Twitter row shows the signed-in
		// account.
		TwitterFixtures.row(items, "Colorize HD | @colorize | Back home");
		TwitterFixtures.row(items, "Alice Owner | Back from the hike");
	}

	@Test
	public void withOnlyTwitterSignedInItShowsTheTweetsAndPostsToTwitter() throws Exception {
		TwitterFixtures.signIn();
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		assertRows(refresh(id), "@ada", "@ada", "@ada", "@ada");
		WidgetHost.click(id, R.id.post_button);
		open(TimeLinePost.class, started());
		// With only Twitter signed in, the chooser skips its choice and starts the Twitter post
		// screen at once.
		assertEquals(TwitterPost.ACTION, started().getAction());
	}
}

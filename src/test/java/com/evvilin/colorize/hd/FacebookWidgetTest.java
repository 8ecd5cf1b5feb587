/*
 * Tests the Facebook list and stack widgets against a seeded graph: the sign-in prompt, feed sync
 * and paging, card buttons, and switching to a group feed from the menu. It also tests how
 * FacebookDataProvider.SaveStatus trims stored posts, how FacebookTransforms reads a post that has
 * no author, and which recipient tag a group post gets. Each test starts from a fresh process with
 * a newly seeded server, which tearDown stops. Tests that refresh wait until
 * FacebookDataProvider.IsLoading is false before reading rows. count queries the
 * DataContract.Facebook provider directly, to check stored rows rather than the views.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.FacebookFixtures.await;
import static com.evvilin.colorize.hd.WidgetHost.app;
import static com.evvilin.colorize.hd.WidgetHost.items;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.Facebook.ConfigurationActivity;
import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.Facebook.FacebookMenu;
import com.evvilin.colorize.hd.Facebook.FacebookPost;
import com.evvilin.colorize.hd.Facebook.FacebookStackWidgetProvider;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.FacebookTransforms;
import com.evvilin.core.Facebook.model.APIResponse;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.stubs.GraphServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookWidgetTest {
	private GraphServer graph;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		graph = FacebookFixtures.seed();
	}

	@After
	public void tearDown() {
		graph.stop();
	}

	@Test
	public void withoutSessionTheListAsksToSignInOnTheSettingsScreen() {
		int id = WidgetHost.place(FacebookWidgetProvider.class);
		// With no session the widget shows only its title and the sign-in prompt, and no items.
		assertEquals("Facebook | Sign in to Facebook", text(WidgetHost.view(id)));
		WidgetHost.click(id, R.id.setting_text);
		assertEquals(ConfigurationActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listSyncsTheNewsFeedAndMorePagesOn() throws Exception {
		int id = WidgetHost.place(FacebookWidgetProvider.class);
		// The friend likes the seeded post before sign-in, so the first sync already sees one
		// like.
		graph.post(FacebookFixtures.friend, FacebookFixtures.hello + "/likes");
		FacebookFixtures.signIn(graph);
		List<View> items = items(id);
		assertEquals(3, items.size());
		assertTrue(text(items.get(0)).startsWith("Bob Friend | Sunset at the lake | "));
		assertEquals(View.VISIBLE, items.get(0).findViewById(R.id.facebook_link_image).getVisibility());
		assertTrue(text(items.get(1)).startsWith("Bob Friend | Hike on Sunday? | "));
		// Row 2 ends with 1 like and 2 comments.
		assertTrue(text(items.get(2)).matches("Bob Friend \\| Hello from Bob \\| .* \\| 1 \\| 2"));

		Preferences.setPref(app(), Preferences.getMaxLoadKey(WidgetType.FACEBOOK), "100");
		// Fifty more posts make 53 in the feed, more than one load shows.
		for (int i = 1; i <= 50; i++) graph.post(FacebookFixtures.friend, "me/feed", "message", "Step " + i);
		WidgetHost.click(id, R.id.refresh_button);
		await(() -> !FacebookDataProvider.IsLoading);
		items = items(id);
		// 51 rows: 50 posts plus a final "More" row at index 50.
		assertEquals(51, items.size());
		assertEquals("More", text(items.get(50)));
		WidgetHost.click(id, items.get(50), R.id.txtSeeMore);
		// Clicking More loads the remaining 3 posts: 50 + 3 = 53 rows, and the More row is gone.
		assertEquals(53, items(id).size());
	}

	@Test
	public void stackCardsShowThePostsWithSyncPostAndMenuButtons() throws Exception {
		FacebookFixtures.signIn(graph);
		int id = WidgetHost.place(FacebookStackWidgetProvider.class);
		// The stack widget holds the same three seeded posts, newest first, one per card.
		List<View> cards = items(id);
		assertEquals(3, cards.size());
		assertTrue(text(cards.get(2)).startsWith("Bob Friend | Hello from Bob | "));
		WidgetHost.click(id, cards.get(0), R.id.post_button);
		// The card's post button fires FacebookPost.ACTION instead of naming a class.
		assertEquals(FacebookPost.ACTION, shadowOf(app()).getNextStartedActivity().getAction());
		WidgetHost.click(id, cards.get(0), R.id.menu_button);
		assertEquals(FacebookMenu.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		graph.post(FacebookFixtures.friend, "me/feed", "message", "Trail map is up");
		// Every card has its own refresh button; clicking it reloads the stack so the new post
		// comes first.
		WidgetHost.click(id, cards.get(0), R.id.refresh_button);
		await(() -> !FacebookDataProvider.IsLoading);
		assertTrue(text(items(id).get(0)).startsWith("Bob Friend | Trail map is up | "));
	}

	@Test
	public void menuListsTheFeedsAndGroupsAndSwitchesTheFeed() throws Exception {
		int id = WidgetHost.place(FacebookWidgetProvider.class);
		FacebookFixtures.signIn(graph);
		WidgetHost.click(id, R.id.menu_button);
		FacebookMenu menu = Robolectric.buildActivity(FacebookMenu.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		ListView list = menu.getListView();
		// The shadow list has to create its item views before text can read them or
		// performItemClick can click them.
		shadowOf(list).populateItems();
		// Two feeds, the group the user belongs to with its count in brackets, and Settings.
		assertEquals("New Feed | Profile | (1) Hikers | Settings", text(list));
		// Position 2 is the group; choosing it switches the widget to that group's feed, which
		// holds a single post.
		shadowOf(list).performItemClick(2);
		await(() -> !FacebookDataProvider.IsLoading);
		List<View> items = items(id);
		assertEquals(1, items.size());
		assertTrue(text(items.get(0)).startsWith("Bob Friend | Hike on Sunday? | "));
	}

	@Test
	public void saveStatusKeepsTheNewest400OfEachGroup() {
		List<FacebookStatusItem> feed = new ArrayList<>();
		// Adds s400 down to s1; because status adds i to a fixed base, s400 is the newest and s1
		// the oldest.
		for (int i = 400; i > 0; i--) feed.add(status("s" + i, i));
		FacebookDataProvider.SaveStatus(app(), "S", feed);
		FacebookDataProvider.SaveStatus(app(), "P", List.of(status("p1", 1)));
		// A 401st post in group S must push out exactly one post, the oldest, s1, while group P
		// keeps its only row.
		FacebookDataProvider.SaveStatus(app(), "S", List.of(status("s401", 401)));
		assertEquals(400, count("group_id='S'"));
		assertEquals(0, count("_id='s1'"));
		assertEquals(1, count("_id='s400'"));
		assertEquals(1, count("group_id='P'"));
	}

	@Test
	public void aPostWithNoAuthorKeepsItsTextAndTime() {
		APIResponse page = new Gson().fromJson("{\"data\":[{\"id\":\"1_2\",\"message\":\"Road closed\",\"created_time\":\"2015-03-01T10:00:00+0000\"}]}", APIResponse.class);
		// The ISO created_time with a +0000 offset must come back as that instant in epoch
		// milliseconds, even though the post has no author.
		FacebookStatusItem post = FacebookTransforms.transformData(page).get(0);
		assertEquals("Road closed", post.getMessage());
		assertEquals(1425204000000L, post.getCreatedTime());
	}

	@Test
	public void aGroupPostIsSavedWithTheGroupAsItsRecipient() throws Exception {
		FacebookFixtures.signIn(graph);
		// Exactly one stored post has the group name followed by a comma as its tag, which is how
		// a group post records its recipient.
		assertEquals(1, count("tag='Hikers,'"));
	}

	private static FacebookStatusItem status(String id, long time) {
		FacebookStatusItem status = new FacebookStatusItem();
		status.id = id;
		// A fixed base plus time gives distinct, ordered timestamps, so a larger time is always a
		// newer post.
		status.createdTime = 1700000000000L + time;
		return status;
	}

	private static int count(String where) {
		// Queries only the _id column, because only the row count matters; try-with-resources
		// closes the cursor.
		try (Cursor c = app().getContentResolver().query(DataContract.Facebook.CONTENT_URI, new String[] { "_id" }, where, null, null)) {
			return c.getCount();
		}
	}
}

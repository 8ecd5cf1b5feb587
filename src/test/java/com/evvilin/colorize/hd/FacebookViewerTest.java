/*
 * Drives the screens that open from the Facebook list widget while a user is signed in: the post
 * viewer, the photo viewer and the post screen. setUp seeds the graph, places one list widget and
 * then signs in, so the widget already holds the feed. openPost clicks a row, starts the activity
 * from the intent that click produced, and keeps the controller in viewer so a test can end its
 * lifecycle early. Likes, comments and refreshes finish asynchronously, so every check on their
 * result first waits with await until the view or IsLoading shows the change.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.FacebookFixtures.await;
import static com.evvilin.colorize.hd.WidgetHost.app;
import static com.evvilin.colorize.hd.WidgetHost.items;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvilin.colorize.hd.Facebook.FacebookAccount;
import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.Facebook.FacebookFragmentPagerSupport;
import com.evvilin.colorize.hd.Facebook.FacebookPhotoViewer;
import com.evvilin.colorize.hd.Facebook.FacebookPost;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.stubs.GraphServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookViewerTest {
	private GraphServer graph;
	/**
	 * App widget id of the placed list widget, used for every click and item lookup.
	 */
	private int widget;
	/**
	 * Controller of the last post viewer opened by openPost;
	 * aLikeAndACommentSentJustBeforeLeavingThePostAreCounted uses it to destroy the viewer.
	 */
	private ActivityController<FacebookFragmentPagerSupport> viewer;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		graph = FacebookFixtures.seed();
		widget = WidgetHost.place(FacebookWidgetProvider.class);
		FacebookFixtures.signIn(graph);
	}

	@After
	public void tearDown() {
		graph.stop();
	}

	/** Clicks a post of the list widget; returns the page of the post viewer it opens. */
	private View openPost(int item) throws Exception {
		WidgetHost.click(widget, items(widget).get(item), R.id.item_layout);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// setup() creates, starts and resumes the viewer, so its pager and fragments exist before
		// the lookup below.
		viewer = Robolectric.buildActivity(FacebookFragmentPagerSupport.class, intent).setup();
		ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.detail_pager);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// building that tag for the current position finds the page on screen.
		return viewer.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.detail_pager + ":" + pager.getCurrentItem()).getView();
	}

	@Test
	public void postViewerShowsCommentsAndLikesAndComments() throws Exception {
		// Row 2 is the seeded post whose two comments the graph holds; rows are newest first.
		View page = openPost(2);
		ViewGroup comments = (ViewGroup) page.findViewById(R.id.status_comment_list_layout);
		await(() -> comments.getChildCount() == 2);
		assertTrue(text(page).startsWith("Bob Friend | Hello from Bob"));
		// Each comment is shown as author, message and a time part, all joined by " | ", and the
		// pattern requires the two comments in order.
		assertTrue(text(comments).matches("Bob Friend \\| Anyone around\\? \\| .* \\| Bob Friend \\| See you there \\| .*"));

		page.findViewById(R.id.status_like_button).performClick();
		TextView likes = (TextView) page.findViewById(R.id.status_like);
		// Starting with "1" means the like count went from none to one.
		await(() -> likes.getText().toString().startsWith("1"));
		((TextView) page.findViewById(R.id.status_post_edittext)).setText("Count me in");
		page.findViewById(R.id.status_comment_button).performClick();
		TextView commentCount = (TextView) page.findViewById(R.id.status_comment);
		// Starting with "3" means the new comment was added to the two seeded ones.
		await(() -> commentCount.getText().toString().startsWith("3"));

		WidgetHost.click(widget, R.id.refresh_button);
		await(() -> !FacebookDataProvider.IsLoading);
		// The row ends with the like count and then the comment count, so the refreshed widget now
		// shows 1 like and 3 comments.
		assertTrue(text(items(widget).get(2)).endsWith("| 1 | 3"));
	}

	@Test
	public void aLikeAndACommentSentJustBeforeLeavingThePostAreCounted() throws Exception {
		View page = openPost(2);
		page.findViewById(R.id.status_like_button).performClick();
		((TextView) page.findViewById(R.id.status_post_edittext)).setText("Count me in");
		page.findViewById(R.id.status_comment_button).performClick();
		// Ending the viewer straight after the clicks checks that the like and the comment are
		// still sent and counted once their screen is gone.
		viewer.pause().stop().destroy();
		await(() -> text(items(widget).get(2)).endsWith("| 1 | 3"));
		// Repeats the condition after the wait, so the result does not depend on how await ends.
		assertTrue(text(items(widget).get(2)).endsWith("| 1 | 3"));
	}

	@Test
	public void afterSignOutAPostOpensAndALikeIsNotCounted() throws Exception {
		// Clicking this button while signed in signs the user out, as the test name states; the
		// post must still open without a session.
		Robolectric.buildActivity(FacebookAccount.class).setup().get().findViewById(R.id.sign_in_button).performClick();
		View page = openPost(2);
		page.findViewById(R.id.status_like_button).performClick();
		// The wait ends once the like button is visible again; from then on the like count must
		// stay hidden.
		await(() -> page.findViewById(R.id.status_like_button).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.status_like).getVisibility());
	}

	@Test
	public void pictureOpensThePhotoViewerOnTheAlbum() throws Exception {
		// Row 0 is the post that has a picture.
		View page = openPost(0);
		page.findViewById(R.id.status_link_imageview).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		FragmentActivity photos = Robolectric.buildActivity(FacebookPhotoViewer.class, intent).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.detail_pager);
		// Waits until the photo viewer has loaded the album, so that its first page carries the
		// picture's URL.
		await(() -> picture(pager).endsWith("/lake_n.png"));
		assertTrue(picture(pager).endsWith("/lake_n.png"));
	}

	private static String picture(ViewPager pager) {
		// Reads the URL argument of the adapter's first page, position 0, whatever page is
		// currently showing.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("pictureUrl");
	}

	@Test
	public void postScreenPostsToTheFeed() throws Exception {
		WidgetHost.click(widget, R.id.post_button);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Resolving the intent through the package manager checks that the manifest routes the
		// widget's post button to FacebookPost.
		assertEquals(FacebookPost.class.getName(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		FacebookPost post = Robolectric.buildActivity(FacebookPost.class, intent).setup().get();
		((TextView) post.findViewById(R.id.post_edit)).setText("Back from the hike");
		post.findViewById(R.id.share_button).performClick();
		// The post screen finishes once sharing is done, so waiting for isFinishing waits for the
		// upload.
		await(post::isFinishing);
		WidgetHost.click(widget, R.id.refresh_button);
		await(() -> !FacebookDataProvider.IsLoading);
		// After a refresh the new post is row 0, with the signed-in owner as its author.
		assertTrue(text(items(widget).get(0)).startsWith("Alice Owner | Back from the hike | "));
	}
}

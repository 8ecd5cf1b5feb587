/*
 * Checks FacebookRequest against a GraphServer seeded by FacebookFixtures: paging through a post's
 * comments, and sending failed requests to onError. Each test gets a fresh process and a freshly
 * seeded server, and tearDown stops that server. The calls list records what the callbacks saw, in
 * order, so a single assertEquals checks both the content and the sequence. JUnit builds a new
 * instance for each test, so the list always starts empty.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.WidgetHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evvilin.core.Facebook.FacebookRequest;
import com.evvilin.core.Facebook.FacebookRequestParams;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Facebook.model.APIResponse;
import com.evvilin.core.Facebook.model.GraphComment;
import com.evvilin.core.Facebook.model.GraphPhoto;
import com.evvilin.stubs.GraphServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookRequestTest {
	private GraphServer graph;
	/**
	 * Collects callback results in arrival order; a test compares the whole list at once.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		graph = FacebookFixtures.seed();
	}

	@After
	public void tearDown() {
		graph.stop();
	}

	/**
	 * Opens an active session from an existing token, with no expiry or refresh time and with the
	 * app's read permissions, so tests skip the sign-in flow.
	 */
	private static Session open(String token) {
		return Session.openActiveSessionWithAccessToken(app(), AccessToken.createFromExistingAccessToken(token, null, null,
				AccessTokenSource.TEST_USER, Utility.READ_PERMISSIONS), null);
	}

	@Test
	public void commentPagesFollowTheNextLinkWithoutTheToken() {
		Session session = open(FacebookFixtures.owner);
		FacebookRequestParams params = new FacebookRequestParams();
		FacebookRequest.GraphCommentListCallback callback = new FacebookRequest.GraphCommentListCallback() {
			public void onCompleted(List<GraphComment> comments, Response response, String nextPage) {
				for (GraphComment comment : comments) calls.add(comment.getMessage());
				// Stores the next-page link and the page size in params, which is where
				// getNextPageParametersBundle gets the second request's parameters.
				params.setResponse(nextPage, comments.size());
			}

			public void onError(Response response) {
				calls.add("error");
			}
		};
		Bundle first = new Bundle();
		// A limit of 1 splits the two seeded comments across two pages, so the second request is
		// the one that follows the next link.
		first.putString("limit", "1");
		String path = FacebookRequest.getCommentGraphPath(FacebookFixtures.hello);
		FacebookRequest.newCommentRequest(session, path, first, callback).executeAndWait();
		Bundle next = params.getNextPageParametersBundle();
		// The parameters taken from the next link must not carry the token, because the second
		// request is still made with the session.
		assertFalse(next.containsKey("access_token"));
		FacebookRequest.newCommentRequest(session, path, next, callback).executeAndWait();
		assertEquals(List.of("Anyone around?", "See you there"), calls);
		// After the last page, the stored link yields an empty bundle, which means there is
		// nothing left to fetch.
		assertTrue(params.getNextPageParametersBundle().isEmpty());
	}

	@Test
	public void errorsReachOnErrorOnly() {
		// The token "revoked" makes the server answer with an error; onCompleted must not run for
		// either request.
		Session revoked = open("revoked");
		FacebookRequest.newRequest(revoked, FacebookRequest.ME_HOME, new Bundle(), new FacebookRequest.GraphStatusListCallback() {
			public void onCompleted(APIResponse list, Response response) {
				calls.add("feed");
			}

			public void onError(Response response) {
				// The error code is stored as a string so it can be compared in the same list as
				// the other entries.
				calls.add(response.getError().getErrorCode() + "");
			}
		}).executeAndWait();
		// The failed request must also invalidate the app's stored session.
		assertFalse(Utility.isSessionValid(app()));
		// The second request reuses the same session after it has been invalidated, and must still
		// end in onError.
		FacebookRequest.newPhotoRequest(revoked, "1", new FacebookRequest.GraphPhotoListCallback() {
			public void onCompleted(List<GraphPhoto> list, Response response) {
				calls.add("photos");
			}

			public void onError(Response response) {
				calls.add("closed");
			}
		}).executeAndWait();
		assertEquals(List.of("190", "closed"), calls);
	}
}

/*
 * Checks the Twitter client and its sync against the stub server: request signing, error answers,
 * the since id kept per data type, and how retweets and direct messages are stored. Each test
 * signs in during setUp, runs syncs or raw requests through Utility, and reads the stored tweets
 * back with rows. rows flattens each stored row into one pipe-joined string ordered by group id,
 * and a null column reads as "null".
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.os.Bundle;

import com.evvilin.core.DataContract;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.stubs.TwitterServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterClientTest {
	private TwitterServer server;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		server = TwitterFixtures.start();
		TwitterFixtures.signIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> rows(String selection) {
		List<String> rows = new ArrayList<>();
		// Ten columns: group, author id, name and handle, text, retweet flag, retweeter name and
		// handle, and recipient id and handle.
		Cursor c = WidgetHost.app().getContentResolver().query(DataContract.Twitter.CONTENT_URI, new String[] { "group_id", "userid",
				"username", "screenname", "text", "isretweet", "retweetusername", "retweetscreenname", "recipient_id", "recipient_screen_name" },
				selection, null, "group_id");
		while (c.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
			rows.add(String.join("|", row));
		}
		c.close();
		return rows;
	}

	@Test
	public void signsOddCharactersAndABadTokenThrowsTheErrorsAnswer() throws Exception {
		// Mixes percent, reserved URL characters, accents and an emoji, so any encoding slip in
		// the signature or body would be caught.
		String odd = "Ça coûte 100% & plus: a+b=c ~ *star* 'q' (p) 😀 /?#[]!=";
		Bundle query = new Bundle();
		query.putString("trim_user", odd);
		Utility.getTwitterInstance(WidgetHost.app()).requestPost("statuses/update.json", query,
				Collections.singletonList(new BasicNameValuePair("status", odd)));
		assertEquals(odd, server.tweets.get(server.tweets.size() - 1).text);

		// Overwrites the stored user key, so the server refuses the request.
		Preferences.setPref(WidgetHost.app(), "TWITTERUSERKEY", "revoked");
		try {
			Utility.getTwitterInstance(WidgetHost.app()).request("statuses/home_timeline.json", new Bundle(), "GET");
			fail();
		} catch (IOException e) {
			// The exception message carries the HTTP status followed by the server's JSON body.
			assertEquals("401 {\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}", e.getMessage());
		}
	}

	@Test
	public void sinceIdIsTheLargestSavedIdSoOnlyNewerTweetsCome() throws Exception {
		TwitterFixtures.sync();
		String largest = String.valueOf(server.tweets.get(server.tweets.size() - 1).id);
		assertEquals(largest, Preferences.getString(WidgetHost.app(), "TW_LAST_SYNC", "0"));
		// Clearing every stored tweet leaves the since id alone, so the next sync asks only for
		// newer tweets.
		WidgetHost.app().getContentResolver().delete(DataContract.Twitter.CONTENT_URI, null, null);
		TwitterFixtures.sync();
		assertEquals(largest, Preferences.getString(WidgetHost.app(), "TW_LAST_SYNC", "0"));
		TwitterServer.Tweet fresh = server.tweet(TwitterFixtures.ada, "Fresh news", null);
		TwitterFixtures.sync();
		assertEquals(String.valueOf(fresh.id), Preferences.getString(WidgetHost.app(), "TW_LAST_SYNC", "0"));
		// Only the fresh tweet is stored; the cleared older ones are not fetched again.
		assertEquals(1, rows(null).size());

		Preferences.setDataType(WidgetHost.app(), WidgetType.TWITTER, "M");
		TwitterFixtures.sync();
		// The mentions type keeps its own since id under the key "M", set to the mention's id.
		assertEquals(String.valueOf(TwitterFixtures.mention.id), Preferences.getString(WidgetHost.app(), "M", "0"));
	}

	@Test
	public void retweetsKeepTheOriginalAndMessagesTheirSenderAndRecipient() throws Exception {
		server.message(TwitterFixtures.me, TwitterFixtures.ada, "Yes, at noon");
		TwitterFixtures.sync();
		Preferences.setDataType(WidgetHost.app(), WidgetType.TWITTER, "DM");
		TwitterFixtures.sync();
		String ada = TwitterFixtures.ada.id + "|Ada Lovelace|ada|", me = TwitterFixtures.me.id + "|Colorize HD|colorize|";
		// A retweet is stored with the original author and text, and with the retweeter in the
		// retweet columns.
		assertEquals("[S|" + ada + "The engine weaves algebraic patterns|1|Charles Babbage|babbage|null|null]", rows("isretweet=1").toString());
		// Received messages are stored under "DM" with the signed-in user as recipient, and sent
		// ones under "DMS"; the LIKE 'DM%' selection matches both.
		assertEquals("[DM|" + ada + "Shall we meet on Tuesday?|0|null|null|" + TwitterFixtures.me.id + "|colorize, "
				+ "DMS|" + me + "Yes, at noon|0|null|null|" + TwitterFixtures.ada.id + "|ada]", rows("group_id like 'DM%'").toString());
	}
}

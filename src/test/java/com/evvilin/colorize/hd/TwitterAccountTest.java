/*
 * Checks Twitter sign-in from the widget: the widget's settings prompt leads through the Twitter
 * settings screen to TwitterAccount. TwitterFixtures.signIn completes OAuth there, and the stored
 * token is then used for a signed request and hides the sign-in prompt on a newly placed widget.
 * The account screen's single button then signs out and invalidates the session.
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.hd.Twitter.ConfigurationActivity;
import com.evvilin.colorize.hd.Twitter.TwitterAccount;
import com.evvilin.colorize.hd.Twitter.TwitterWidgetProvider;
import com.evvilin.core.Twitter.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterAccountTest {

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		TwitterFixtures.start();
	}

	@After
	public void tearDown() {
		TwitterFixtures.server.stop();
	}

	@Test
	public void signsInByOAuthFromTheWidgetStoresTheTokenAndSignsOut() throws Exception {
		// A widget placed before sign-in shows the settings prompt; clicking it starts the Twitter
		// ConfigurationActivity.
		WidgetHost.click(WidgetHost.place(TwitterWidgetProvider.class), R.id.setting_text);
		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class,
				shadowOf(WidgetHost.app()).getNextStartedActivity()).setup().get();
		// The login preference key is spelled as the settings screen defines it.
		Preference login = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("TWITER_LOGIN");
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		assertEquals(TwitterAccount.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		TwitterAccount account = TwitterFixtures.signIn();
		assertEquals("Signed in.", ((TextView) account.findViewById(R.id.login_status_message)).getText().toString());
		// A signed request made with the stored token reaches the stub server and returns the
		// seeded mention.
		assertTrue(Utility.getTwitterInstance(WidgetHost.app()).request("statuses/mentions_timeline.json", new Bundle(), "GET").contains("Hello @colorize"));
		// A newly placed widget reads the stored session, so it shows no sign-in prompt.
		assertFalse(WidgetHost.text(WidgetHost.view(WidgetHost.place(TwitterWidgetProvider.class))).contains("Sign in"));

		Button button = account.findViewById(R.id.sign_in_button);
		assertEquals("Sign out", button.getText().toString());
		// The same button toggles: after sign-out the session is invalid and the label is back to
		// "Sign in".
		button.performClick();
		assertFalse(Utility.isSessionValid(WidgetHost.app()));
		assertEquals("Sign in", button.getText().toString());
	}
}

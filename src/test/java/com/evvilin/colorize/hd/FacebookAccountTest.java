/*
 * A Robolectric test of the Facebook sign-in flow against the GraphServer seeded by
 * FacebookFixtures. The widget's setting text leads to the configuration activity, whose
 * FACEBOOK_LOGIN preference opens FacebookAccount. Signing in fills the widget and grants the read
 * permissions. Signing out resets the screen and leaves no valid session.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.WidgetHost.app;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.evvilin.colorize.hd.Facebook.ConfigurationActivity;
import com.evvilin.colorize.hd.Facebook.FacebookAccount;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.stubs.GraphServer;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookAccountTest {

	/**
	 * Started by FacebookFixtures.seed before each test and stopped after it.
	 */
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
	public void signsInFromTheSettingsShowsItAndSignsOut() throws Exception {
		int id = WidgetHost.place(FacebookWidgetProvider.class);
		WidgetHost.click(id, R.id.setting_text);
		// Each started intent is built into a real activity, so the test walks the same screens in
		// the same order as the app.
		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		// The settings live in a PreferenceFragment attached to android.R.id.content.
		Preference login = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("FACEBOOK_LOGIN");
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		FacebookAccount account = Robolectric.buildActivity(FacebookAccount.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		View screen = account.findViewById(R.id.login_fragment);
		assertEquals("Sign in to Facebook | Sign in", text(screen));

		FacebookFixtures.signIn(graph, account);
		assertEquals("You are signed in. | Sign out", text(screen));
		assertEquals(Utility.READ_PERMISSIONS, Session.getActiveSession().getPermissions());
		// signIn waits for the sync, so the widget already shows its three items here.
		assertEquals(3, WidgetHost.items(id).size());

		// When signed in, the same button signs out.
		account.findViewById(R.id.sign_in_button).performClick();
		assertEquals("Sign in to Facebook | Sign in", text(screen));
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null); // a new process finds no token either
		assertFalse(Utility.isSessionValid(app()));
	}
}

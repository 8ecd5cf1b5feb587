/*
 * Checks the launcher screen and the screens it opens. One test checks where each launcher entry
 * leads, and the others check the guide's page steps and the licence text shown in the open-source
 * screen.
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.hd.ui.HelpActivity;
import com.evvilin.colorize.hd.ui.OpenSourceLicenseActivity;
import com.evvilin.colorize.hd.ui.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Builds a new launcher for every click, so getNextStartedActivity returns the intent from
	 * this click alone. It then turns the component name back into a class, so callers can compare
	 * class objects.
	 */
	private Class<?> clickEntry(int id) {
		Activity launcher = Robolectric.buildActivity(WizzActivity.class).setup().get();
		launcher.findViewById(id).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A component name that matches no class fails the test, with the cause attached.
			throw new AssertionError(e);
		}
	}

	@Test
	public void launcherEntriesStartTheirScreens() {
		assertEquals(HelpActivity.class, clickEntry(R.id.textGuide));
		assertEquals(VerifyActivity.class, clickEntry(R.id.textPro));
		assertEquals(OpenSourceLicenseActivity.class, clickEntry(R.id.textOpenSource));
	}

	@Test
	public void guideStepsToTipsThenCloses() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		TextView description = help.findViewById(R.id.txtDescription);
		// The first guide page is the one that describes the application drawer.
		assertTrue(description.getText().toString().contains("Application drawer"));
		Button next = help.findViewById(R.id.next_button);
		// Four clicks of Next lead from the first page to the last one, Tips, where the button
		// changes to Done.
		for (int i = 0; i < 4; i++) next.performClick();
		assertEquals("Tips", ((TextView) help.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Done", next.getText().toString());
		// A fifth click, on Done, finishes the guide.
		next.performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void openSourceScreenShowsTheLicences() {
		OpenSourceLicenseActivity about = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
		WebView web = about.findViewById(R.id.webkitWebView);
		// The licence page is HTML passed to loadDataWithBaseURL, so the test reads it from the
		// WebView shadow instead of from a URL.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Gson"));
		assertTrue(html.contains("Facebook"));
	}
}

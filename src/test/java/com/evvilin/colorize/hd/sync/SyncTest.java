/*
 * Tests how the app decides what to sync and when. UpdateService picks one due widget type by
 * last-sync time, boot and unlock broadcasts schedule the repeating alarm, and SMS and unlock
 * events send refresh broadcasts to widget providers. setUp leaves Twitter signed in against a
 * local API. The tests run UpdateService synchronously, then read the stored last-sync times and
 * the explicit broadcasts through the shadow application.
 */
package com.evvilin.colorize.hd.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.evvilin.colorize.hd.Agenda.AgendaWidgetProvider;
import com.evvilin.colorize.hd.CalendarMonth.CalendarMonthWidgetProvider;
import com.evvilin.colorize.hd.Facebook.FacebookWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageStackWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.TimeLine.TimeLineWidgetProvider;
import com.evvilin.colorize.hd.Twitter.TwitterWidgetProvider;
import com.evvilin.colorize.hd.TwitterFixtures;
import com.evvilin.colorize.hd.WidgetHost;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Twitter.Twitter;
import com.evvilin.stubs.PictureServer;
import com.evvilin.stubs.TwitterServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final long MINUTE = 60000;
	private Application app;
	private PictureServer twitterApi;

	@Before
	public void setUp() throws Exception {
		WidgetHost.freshProcess();
		app = WidgetHost.app();
		// A signed-in Twitter whose API, a loopback server with no timelines, answers every sync with 404
		twitterApi = new PictureServer();
		System.setProperty(Twitter.API_URL_PROPERTY, twitterApi.url("/1.1/"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Twitter.TOKEN_KEY, "token")
				.putString(Twitter.TOKEN_SECRET_KEY, "secret").commit();
	}

	@After
	public void tearDown() {
		// Clears the API property so a later test does not reach the stopped server.
		System.clearProperty(Twitter.API_URL_PROPERTY);
		twitterApi.stop();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static Set<String> set(String... items) {
		return new TreeSet<>(Arrays.asList(items));
	}

	/** The explicit broadcasts sent since the last call, as "Receiver ACTION [widget ids]". */
	private Set<String> broadcasts() {
		Set<String> out = new TreeSet<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Broadcasts without a component are skipped, and names are cut after the last dot; an
			// update to agenda widget 3 reads "AgendaWidgetProvider APPWIDGET_UPDATE [3]". The set
			// sorts and merges duplicates, and clearing afterwards makes the next call see only
			// newer broadcasts.
			if (i.getComponent() == null) continue;
			String cls = i.getComponent().getClassName();
			int[] ids = i.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			out.add(cls.substring(cls.lastIndexOf('.') + 1) + " " + i.getAction().substring(i.getAction().lastIndexOf('.') + 1)
					+ (ids == null ? "" : " " + Arrays.toString(ids)));
		}
		shadowOf(app).clearBroadcastIntents();
		return out;
	}

	/** A Twitter sync shows the loading spinner until its request is answered. */
	private void awaitTwitterRequests() throws InterruptedException {
		// Polls the Twitter loading flag every 20 ms for at most ten seconds. A flag still set at
		// the end is not reported.
		for (long end = System.nanoTime() + 10_000_000_000L; Preferences.getLoadingVal(app, WidgetType.TWITTER) && System.nanoTime() < end;) {
			Thread.sleep(20);
		}
	}

	/** Runs the update work with these last syncs; returns the type it synced, waiting for the Twitter request. */
	private WidgetType sync(long twitter, long timeline) throws InterruptedException {
		Preferences.setLastSync(app, WidgetType.TWITTER, twitter);
		Preferences.setLastSync(app, WidgetType.TIMELINE, timeline);
		Robolectric.buildIntentService(UpdateService.class).create().handleIntent();
		awaitTwitterRequests();
		// Compares each stored last sync with the value set above. TIMELINE is checked first, then
		// TWITTER, and null means neither changed.
		return Preferences.getLastSync(app, WidgetType.TIMELINE) != timeline ? WidgetType.TIMELINE
				: Preferences.getLastSync(app, WidgetType.TWITTER) != twitter ? WidgetType.TWITTER : null;
	}

	@Test
	public void bootAlarmSyncsTheDueWidget() throws Exception {
		TwitterServer twitter = TwitterFixtures.start();
		// Drops setUp's fixed tokens, so the sync below uses the tokens that signIn stores.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit(); // signed in for real below
		TwitterFixtures.signIn();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		WidgetHost.idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The boot broadcast schedules an alarm repeating every five minutes. The placed widget
		// stays empty until a sync.
		assertEquals(5 * MINUTE, alarm.interval);
		int id = WidgetHost.place(TwitterWidgetProvider.class);
		assertEquals(0, WidgetHost.items(id).size());

		// Firing the alarm takes a wake lock and starts UpdateService. Running its intent by hand
		// must release the lock and record a Twitter sync, and the rows appear once the request
		// threads finish.
		alarm.operation.send();
		WidgetHost.idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent work = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(UpdateService.class, work).create().handleIntent();
		assertFalse(lock.isHeld());
		assertTrue(Preferences.getLastSync(app, WidgetType.TWITTER) > 0);
		TwitterFixtures.await();
		assertTrue(WidgetHost.text(WidgetHost.items(id).get(0)).contains("Charles Babbage Retweeted"));
		twitter.stop();
	}

	@Test
	public void updateSyncsTheStalestDueType() throws Exception {
		WidgetHost.place(TwitterWidgetProvider.class);
		WidgetHost.place(TimeLineWidgetProvider.class);
		WidgetHost.place(FacebookWidgetProvider.class);
		long now = System.currentTimeMillis();
		// Facebook (no session) and Reader (no widget) were never synced
		assertEquals(WidgetType.TWITTER, sync(now - 180 * MINUTE, now - 120 * MINUTE));
		assertEquals("synced recently", WidgetType.TIMELINE, sync(now - 30 * MINUTE, now - 120 * MINUTE));
		Preferences.setPref(app, Preferences.getUpdateIntervalKey(WidgetType.TWITTER), "0");
		assertEquals("interval 0", WidgetType.TIMELINE, sync(now - 180 * MINUTE, now - 120 * MINUTE));
		Preferences.setPref(app, Preferences.getUpdateIntervalKey(WidgetType.TWITTER), "60");
		assertEquals("never synced, a tie", WidgetType.TWITTER, sync(0, 0));
	}

	@Test
	public void smsRefreshesBothMessageWidgetsNowAndAgainLater() {
		WidgetHost.place(MessageWidgetProvider.class);
		WidgetHost.place(MessageStackWidgetProvider.class);
		broadcasts();
		// With auto-scheduling, alarms fire as the main looper's clock advances. The SMS sends
		// REFRESH to both message providers at once, and two seconds later the same pair arrives
		// again.
		ShadowAlarmManager.setAutoSchedule(true);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		WidgetHost.idle();
		Set<String> refresh = set("MessageStackWidgetProvider REFRESH", "MessageWidgetProvider REFRESH");
		assertEquals(refresh, broadcasts());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(refresh, broadcasts());
	}

	@Test
	public void unlockOnANewDayResetsTheCalendarWidgets() {
		int agenda = WidgetHost.place(AgendaWidgetProvider.class);
		int month = WidgetHost.place(CalendarMonthWidgetProvider.class);
		broadcasts();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		WidgetHost.idle();
		// The first unlock schedules the five-minute alarm and updates each placed calendar widget
		// by its id. It also sends REFRESH to four calendar providers, two of which have no placed
		// widget. A second unlock on the same day sends nothing.
		assertEquals(5 * MINUTE, alarms().getNextScheduledAlarm().interval);
		assertEquals(set("AgendaWidgetProvider APPWIDGET_UPDATE [" + agenda + "]", "CalendarMonthWidgetProvider APPWIDGET_UPDATE [" + month + "]",
				"AgendaWidgetProvider REFRESH", "AgendaStackWidgetProvider REFRESH", "CalendarWidgetProvider REFRESH",
				"CalendarMonthWidgetProvider REFRESH"), broadcasts());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		WidgetHost.idle();
		assertEquals(set(), broadcasts());
	}
}

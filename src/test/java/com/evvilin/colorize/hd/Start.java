package com.evvilin.colorize.hd;

import android.appwidget.AppWidgetProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;

import com.evvilin.stubs.GraphServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric as a phone would. It launches the launcher screen, places one of each
 * home-screen widget the manifest declares, fills it as the widget host does and prints what each shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The device, calendar, contacts, messages and both accounts are set up before the
		// launcher starts, so every screen and widget below draws from the filled data.
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
		CalendarFixtures.seedCalendar();
		CalendarFixtures.seedContacts();
		CalendarFixtures.seedMessages();
		TwitterFixtures.start();
		TwitterFixtures.signIn();
		TwitterFixtures.sync();
		GraphServer graph = FacebookFixtures.seed();
		graph.time(FacebookFixtures.hello, TwitterFixtures.mention.time + 2000); // the TimeLine shows it above the tweets
		FacebookFixtures.signIn(graph);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock went on while the input was made
		WizzActivity launcher = Robolectric.buildActivity(WizzActivity.class).setup().get();
		System.out.println("== Launcher: " + WidgetHost.text(launcher.getWindow().getDecorView()));
		PackageManager pm = WidgetHost.app().getPackageManager();
		for (ActivityInfo receiver : pm.getPackageInfo(WidgetHost.app().getPackageName(),
				PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
			// Only receivers declaring appwidget provider metadata are widgets; metaData is null
			// for a receiver with no meta-data, so it is checked first.
			if (receiver.metaData == null || !receiver.metaData.containsKey("android.appwidget.provider")) continue;
			// receiver.name is the full class name; the cast is unchecked, hence the warning
			// suppression on the method.
			int id = WidgetHost.place((Class<? extends AppWidgetProvider>) Class.forName(receiver.name));
			// Keeps the text after the last dot, e.g.
			// "com.evvilin.colorize.hd.Message.MessageWidgetProvider" prints as
			// "MessageWidgetProvider".
			System.out.println("== " + receiver.name.substring(receiver.name.lastIndexOf('.') + 1) + ": "
					+ WidgetHost.text(WidgetHost.view(id)));
			for (View item : WidgetHost.items(id)) {
				System.out.println("   - " + WidgetHost.text(item));
			}
		}
	}
}

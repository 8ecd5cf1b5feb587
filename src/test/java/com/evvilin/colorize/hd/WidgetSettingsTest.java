/*
 * Checks the per-widget settings screens as a user reaches them from a placed widget. The settings
 * button opens the screen for that widget's id and type, rows are tapped in the preference list,
 * dialogs are filled and confirmed, and SAVE redraws the widget. Most tests use the message
 * widget, whose rows come from the content providers registered in setUp. Others cover pro-only
 * locks, picking an app for the header, backup and restore of stored values, and image-cache
 * clearing, whose end the tests poll for.
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvilin.colorize.hd.Message.ConfigurationActivity;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineWidgetProvider;
import com.evvilin.colorize.hd.ui.InstalledApplicationsActivity;
import com.evvilin.colorize.hd.ui.VerifyActivity;
import com.evvilin.core.Image.ImageCache;
import com.evvilin.core.billing.util.IabHelper;
import com.evvilin.core.util.Utils;
import com.evvilin.stubs.CalendarProvider;
import com.evvilin.stubs.ContactsProvider;
import com.evvilin.stubs.SmsProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
	/**
	 * The widget type whose preference keys the message-widget tests read and write.
	 */
	static final WidgetType TYPE = WidgetType.MESSAGE;

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		// Registers providers under the calendar, contacts and sms authorities, so the widgets'
		// queries and receiveSms go to test providers.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	@After
	public void tearDown() {
		// Clears the pro purchase that buyPro may have set, so the next test starts without pro.
		IabHelper.setPurchasedForTest(ProTest.SKU, null);
	}

	/**
	 * Inserts one inbox row dated now, which gives the message widget an item to render.
	 */
	static void receiveSms(String address, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", address);
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		WidgetHost.app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	/** Opens the settings screen from the widget's settings button, as the home screen would. */
	private static PreferenceFragment openSettings(int widgetId) {
		WidgetHost.click(widgetId, R.id.menu_button);
		Intent intent = shadowOf(WidgetHost.app()).getNextStartedActivity();
		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
		WidgetHost.idle();
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps a preference's row; returns the dialog it opens, if any. */
	private static AlertDialog tap(PreferenceFragment settings, String key) {
		Preference pref = settings.findPreference(key);
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Finds the row by comparing adapter items with the Preference object by identity. A
			// key not shown in the list clicks nothing.
			if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
		}
		WidgetHost.idle();
		return pref instanceof DialogPreference ? (AlertDialog) ((DialogPreference) pref).getDialog() : null;
	}

	/**
	 * Taps a list preference and clicks the dialog choice whose text equals entry. An entry that
	 * is not offered clicks nothing.
	 */
	private static void choose(PreferenceFragment settings, String key, String entry) {
		AlertDialog dialog = tap(settings, key);
		ListView choices = dialog.getListView();
		for (int i = 0; i < choices.getCount(); i++) {
			if (choices.getItemAtPosition(i).toString().equals(entry)) choices.performItemClick(null, i, i);
		}
		WidgetHost.idle();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WidgetHost.idle();
	}

	@Test
	public void savedSettingsRedrawTheWidget() {
		// Pro unlocks the theme, font and colour settings. The SMS gives the collection a first
		// row, whose text size is checked at the end.
		ProTest.buyPro();
		receiveSms("+15550100", "See you at noon");
		int id = WidgetHost.place(MessageWidgetProvider.class);
		PreferenceFragment settings = openSettings(id);
		AlertDialog title = tap(settings, Preferences.getAppTitleKey(TYPE));
		((EditTextPreference) settings.findPreference(Preferences.getAppTitleKey(TYPE))).getEditText().setText("Inbox");
		ok(title);
		choose(settings, Preferences.getThemeKey(TYPE), "Blue");
		choose(settings, Preferences.getFontSizeKey(TYPE), "Huge");
		AlertDialog colour = tap(settings, Preferences.getBGColorKey(TYPE));
		((SeekBar) colour.findViewById(R.id.ambilwarna_seekbar)).setProgress(0xc8);
		ok(colour);
		// SAVE finishes the screen and redraws the widget, so the checks below read the widget's
		// current view.
		tap(settings, "SAVE");
		assertTrue(settings.getActivity().isFinishing());

		View widget = WidgetHost.view(id);
		assertEquals("Inbox", ((TextView) widget.findViewById(R.id.header_text)).getText().toString());
		assertEquals(R.drawable.widget_header_bg_blue, shadowOf(widget.findViewById(R.id.header).getBackground()).getCreatedFromResId());
		assertEquals(0xc8000000, ((ColorDrawable) widget.findViewById(Preferences.getWidgetLayout(WidgetHost.app(), TYPE)).getBackground()).getColor());
		// The "Huge" font size shows as a text size of 18 in a message row.
		assertEquals(18f, ((TextView) WidgetHost.items(id).get(0).findViewById(R.id.message_content)).getTextSize(), 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyWidgetsSettingsButtonOpensTheScreenOfItsType() throws Exception {
		// Walks each manifest receiver that declares app-widget provider meta-data. It
		// instantiates the provider only to read its SETTING_ACTION and widget type, then sends
		// that action explicitly with the placed id, as the widget's settings button would.
		for (ActivityInfo receiver : WidgetHost.app().getPackageManager().getPackageInfo(WidgetHost.app().getPackageName(),
				PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
			if (receiver.metaData == null || !receiver.metaData.containsKey("android.appwidget.provider")) continue;
			BaseAppWidgetProvider provider = (BaseAppWidgetProvider) Class.forName(receiver.name).newInstance();
			int id = WidgetHost.place(provider.getClass());
			WidgetHost.app().sendBroadcast(new Intent(WidgetHost.app(), provider.getClass()).setAction(provider.SETTING_ACTION)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			WidgetHost.idle();
			Intent intent = shadowOf(WidgetHost.app()).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			WidgetHost.idle();
			// Screens built on PreferenceActivity are checked for their SAVE row. The others are
			// checked for the app-title preference of the provider's type in the content fragment.
			// The receiver name labels a failure.
			Preference pref = screen instanceof PreferenceActivity ? ((PreferenceActivity) screen).findPreference("SAVE")
					: ((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(Preferences.getAppTitleKey(provider.mWidgetType));
			assertNotNull(receiver.name, pref);
		}
	}

	@Test
	public void eachPlacedWidgetsButtonsOpenItsOwnSettings() {
		int first = WidgetHost.place(MessageWidgetProvider.class), second = WidgetHost.place(MessageWidgetProvider.class);
		WidgetHost.click(first, R.id.menu_button);
		// The default -1 stands for a missing extra. Each of two widgets of the same type must
		// send its own id; the timeline widget's settings entry is the setting_text view.
		assertEquals(first, shadowOf(WidgetHost.app()).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		WidgetHost.click(second, R.id.menu_button);
		assertEquals(second, shadowOf(WidgetHost.app()).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		first = WidgetHost.place(TimeLineWidgetProvider.class);
		WidgetHost.place(TimeLineWidgetProvider.class);
		WidgetHost.click(first, R.id.setting_text);
		assertEquals(first, shadowOf(WidgetHost.app()).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void proOnlySettingsStayLockedWithoutPro() {
		PreferenceFragment settings = openSettings(WidgetHost.place(MessageWidgetProvider.class));
		// These three keys, used as they stand, must be disabled and carry the require-pro
		// summary.
		for (String key : new String[] { "PREF_THEME_%d", Preferences.getFontSizeKey(TYPE), "PREF_FONT_COLORDisabled" }) {
			Preference pref = settings.findPreference(key);
			assertFalse(key, pref.isEnabled());
			assertEquals(settings.getString(R.string.require_pro_version), pref.getSummary());
		}
		AlertDialog colour = tap(settings, Preferences.getBGColorKey(TYPE));
		// Without pro, the colour dialog hides the hue picker but keeps the seek bar.
		assertEquals(View.GONE, colour.findViewById(R.id.ambilwarna_viewHue).getVisibility());
		assertEquals(View.VISIBLE, colour.findViewById(R.id.ambilwarna_seekbar).getVisibility());
		colour.dismiss();
		tap(settings, "PRO");
		assertEquals(VerifyActivity.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedAppOpensFromTheWidgetHeader() {
		// Installs a package with a launcher activity labelled "Mail" in the shadow package
		// manager. This lets the app picker list it and lets the header launch its component.
		ShadowPackageManager pm = shadowOf(WidgetHost.app().getPackageManager());
		PackageInfo mail = new PackageInfo();
		mail.packageName = "org.example.mail";
		mail.applicationInfo = new ApplicationInfo();
		mail.applicationInfo.packageName = mail.packageName;
		mail.applicationInfo.nonLocalizedLabel = "Mail";
		pm.installPackage(mail);
		ComponentName inbox = new ComponentName(mail.packageName, "org.example.mail.Inbox");
		pm.addActivityIfNotPresent(inbox);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(inbox, launcher);

		int id = WidgetHost.place(MessageWidgetProvider.class);
		PreferenceFragment settings = openSettings(id);
		tap(settings, Preferences.getWidgetAppKey(TYPE));
		Intent pick = shadowOf(settings.getActivity()).getNextStartedActivity();
		InstalledApplicationsActivity apps = Robolectric.buildActivity(InstalledApplicationsActivity.class, pick).setup().get();
		WidgetHost.idle();
		ListView list = apps.getListView();
		// Picking the row finishes the picker. SAVE then stores the choice, so the header_app
		// click starts that activity.
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Mail"));
		assertTrue(apps.isFinishing());
		tap(settings, "SAVE");

		WidgetHost.click(id, R.id.header_app);
		assertEquals(inbox, shadowOf(WidgetHost.app()).getNextStartedActivity().getComponent());
	}

	@Test
	public void restoredSettingsKeepLongAndStringValues() {
		PreferenceFragment settings = openSettings(WidgetHost.place(MessageWidgetProvider.class));
		// Three values are backed up, then changed, cleared and overwritten: a title containing a
		// colon, a font size kept as the string "8", and a last-sync long above Integer.MAX_VALUE.
		// RESTORE_THEME must bring each back with its type, the font size read as the int 8.
		Preferences.setPref(WidgetHost.app(), Preferences.getAppTitleKey(TYPE), "Inbox: today");
		Preferences.setPref(WidgetHost.app(), Preferences.getFontSizeKey(TYPE), "8");
		Preferences.setLastSync(WidgetHost.app(), TYPE, 1700000000000L);
		tap(settings, "BACKUP_THEME");
		Preferences.setPref(WidgetHost.app(), Preferences.getAppTitleKey(TYPE), "Other");
		Preferences.clearPref(WidgetHost.app(), Preferences.getFontSizeKey(TYPE));
		Preferences.setLastSync(WidgetHost.app(), TYPE, 1L);
		tap(settings, "RESTORE_THEME");
		assertEquals("Inbox: today", Preferences.getAppTitleVal(WidgetHost.app(), TYPE));
		assertEquals(8, Preferences.getFontSizeVal(WidgetHost.app(), TYPE));
		assertEquals(1700000000000L, Preferences.getLastSync(WidgetHost.app(), TYPE));
	}

	@Test
	public void clearCacheButtonEmptiesTheImageFolderWhileSyncsKeepFreshImages() throws Exception {
		PreferenceFragment settings = openSettings(WidgetHost.place(MessageWidgetProvider.class));
		File dir = new File(ImageCache.geCachePath(WidgetHost.app()));
		File old = new File(dir, "old"), fresh = new File(dir, "fresh"), profile = new File(dir, "id_profile");
		// Three empty files are created, and old is dated three days back while fresh and
		// id_profile keep the current time. Utils.ClearCache must remove only old, whereas the
		// CLEARCACHE row must empty the whole folder.
		for (File f : new File[] { old, fresh, profile }) assertTrue(f.createNewFile());
		assertTrue(old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
		Utils.ClearCache(WidgetHost.app());
		assertFalse(old.exists());
		assertTrue(fresh.exists() && profile.exists());

		tap(settings, "CLEARCACHE");
		// Waits at most 100 times 50 ms, five seconds, for the screen to finish before counting
		// the files left.
		for (int wait = 0; wait < 100 && !settings.getActivity().isFinishing(); wait++) Thread.sleep(50);
		assertEquals(0, dir.list().length);
	}

	@Test
	public void clearCacheFinishesTheScreenAfterTheSettingsWentAway() throws Exception {
		PreferenceFragment settings = openSettings(WidgetHost.place(MessageWidgetProvider.class));
		Activity screen = settings.getActivity();
		File dir = new File(ImageCache.geCachePath(WidgetHost.app()));
		// 3000 files keep the clearing busy long enough for the fragment to be removed with
		// commitNow before it ends. The screen must still finish afterwards.
		for (int i = 0; i < 3000; i++) assertTrue(new File(dir, "f" + i).createNewFile());
		tap(settings, "CLEARCACHE");
		screen.getFragmentManager().beginTransaction().remove(settings).commitNow();
		for (int wait = 0; wait < 100 && !screen.isFinishing(); wait++) Thread.sleep(50);
		assertTrue(screen.isFinishing());
	}
}

/*
 * Robolectric tests for the contact widget. Contacts and groups are inserted through the test
 * contacts provider, and the widget's items are read back as names. Preferences, the configuration
 * activity's save and the Pro group menu choose which contacts show. The expected lists follow
 * from seedContacts: only Alice is starred, only Bob is in Friends, and Carol has no phone.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.CalendarFixtures.started;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.Contact.ConfigurationActivity;
import com.evvilin.colorize.hd.Contact.ContactMenu;
import com.evvilin.colorize.hd.Contact.ContactWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
	}

	/**
	 * Collects each item's text, which for this widget is the contact's display name.
	 */
	private static List<String> names(int id) {
		List<String> out = new ArrayList<>();
		for (View item : WidgetHost.items(id)) out.add(text(item));
		return out;
	}

	@Test
	public void contactGridShowsAllContactsAndAClickOpensQuickContact() throws Exception {
		int id = WidgetHost.place(ContactWidgetProvider.class);
		// The widget is empty before seeding. Read again after seeding, the same widget id shows
		// all three contacts without being placed again.
		assertEquals(0, WidgetHost.items(id).size());
		CalendarFixtures.seedContacts();
		assertEquals(Arrays.asList("Alice Adams", "Bob Brown", "Carol Clark"), names(id));
		WidgetHost.click(id, WidgetHost.items(id).get(1), R.id.item_layout);
		Intent quick = started();
		assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, quick.getAction());
		// Bob is the second contact inserted, and 2 appears in both segments after lookup.
		assertEquals("content://com.android.contacts/contacts/lookup/2/2", quick.getDataString());
	}

	@Test
	public void groupAndPhoneSettingsChooseTheContacts() {
		CalendarFixtures.seedContacts();
		int id = WidgetHost.place(ContactWidgetProvider.class);
		// As the assertions show, -2 keeps starred contacts only, 1 keeps members of Friends (the
		// first group inserted), and 0 with the phone filter keeps everyone who has a phone
		// number.
		Preferences.setPref(WidgetHost.app(), "PREF_GROUP_ID", "-2");
		assertEquals(Arrays.asList("Alice Adams"), names(id));
		Preferences.setPref(WidgetHost.app(), "PREF_GROUP_ID", "1");
		assertEquals(Arrays.asList("Bob Brown"), names(id));
		Preferences.setPref(WidgetHost.app(), "PREF_GROUP_ID", "0");
		Preferences.setPref(WidgetHost.app(), "PREF_HAS_PHONE_NUMBER", true);
		assertEquals(Arrays.asList("Alice Adams", "Bob Brown"), names(id));
	}

	@Test
	public void settingsOpenTheConfigurationWhoseSaveRefreshesTheWidget() {
		CalendarFixtures.seedContacts();
		int id = WidgetHost.place(ContactWidgetProvider.class);
		// Without the unlock, the shortcut opens ConfigurationActivity.
		WidgetHost.click(id, R.id.app_shortcut);
		assertEquals(ConfigurationActivity.class.getName(), started().getComponent().getClassName());
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ListPreference group = (ListPreference) config.findPreference("PREF_GROUP_ID");
		// Only the two built-in choices are listed here, even though Friends exists.
		assertEquals("[All contacts, Starred]", Arrays.toString(group.getEntries()));
		group.setValue("-2");
		// Saving must finish the activity and broadcast the contact REFRESH. The looper is idled
		// first so that posted work runs.
		config.onPreferenceClick(config.findPreference("SAVE"));
		WidgetHost.idle();
		assertTrue(config.isFinishing());
		assertTrue(CalendarFixtures.broadcast("com.evvilin.colorize.hd.CONTACT.itemlist.REFRESH"));
		assertEquals(Arrays.asList("Alice Adams"), names(id));
	}

	@Test
	public void withProSettingsOpenTheGroupMenu() {
		CalendarFixtures.seedContacts();
		// With the unlock the shortcut opens ContactMenu instead. It has four entries with Friends
		// at position 2, and choosing Friends narrows the widget to Bob.
		VerifyService.unLockGooglePayVersion(WidgetHost.app(), true);
		int id = WidgetHost.place(ContactWidgetProvider.class);
		WidgetHost.click(id, R.id.app_shortcut);
		assertEquals(ContactMenu.class.getName(), started().getComponent().getClassName());
		ListView menu = Robolectric.buildActivity(ContactMenu.class).setup().get().getListView();
		assertEquals(4, menu.getCount());
		View friends = menu.getAdapter().getView(2, null, menu);
		assertEquals("Friends", text(friends));
		menu.performItemClick(friends, 2, 0);
		assertEquals(Arrays.asList("Bob Brown"), names(id));
	}

	@Test
	public void groupMenuSavesAGroupWhateverItsId() {
		CalendarFixtures.seedContacts();
		ContentValues family = new ContentValues();
		family.put("title", "Family");
		// Family is inserted as group 2 and sits at menu position 3. The stored PREF_GROUP_ID must
		// be its id "2", not its position.
		assertEquals("2", WidgetHost.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/groups"), family).getLastPathSegment());
		ListView menu = Robolectric.buildActivity(ContactMenu.class).setup().get().getListView();
		View view = menu.getAdapter().getView(3, null, menu);
		assertEquals("Family", text(view));
		menu.performItemClick(view, 3, 0);
		assertEquals("2", Preferences.getString(WidgetHost.app(), "PREF_GROUP_ID", "0"));
	}
}

/*
 * Tests the SMS list and stack widgets on a device set up by CalendarFixtures, with contacts and
 * messages seeded where a test needs them. The tests check row text and order, the read and unread
 * marker, the intents that rows and buttons start, folding rows by thread, and the refresh
 * broadcasts that an incoming SMS triggers. Rows are read through WidgetHost.text, which joins a
 * view's texts with " | ". started() gives the intent of the last click.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.CalendarFixtures.started;
import static com.evvilin.colorize.hd.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.View;

import com.evvilin.colorize.hd.Message.ConfigurationActivity;
import com.evvilin.colorize.hd.Message.MessageStackWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		CalendarFixtures.setUpDevice();
	}

	private static int mark(View row) {
		// The read or unread marker is a plain color background, so the test compares its color
		// with the app's message_read and message_unread colors.
		return ((ColorDrawable) row.findViewById(R.id.message_read_unread).getBackground()).getColor();
	}

	@Test
	public void messageListShowsTheInboxNewestFirstAndOpensConversationsContactsAndTheComposer() throws Exception {
		CalendarFixtures.seedContacts();
		CalendarFixtures.seedMessages();
		int id = WidgetHost.place(MessageWidgetProvider.class);
		List<View> rows = WidgetHost.items(id);
		// The four seeded messages come newest first; relative times such as "... ago" are matched
		// by pattern, since they depend on the clock.
		assertEquals(4, rows.size());
		assertTrue(text(rows.get(0)), text(rows.get(0)).matches("Alice Adams \\| .* ago \\| Running late"));
		// A sender with no matching contact is shown by number.
		assertTrue(text(rows.get(1)), text(rows.get(1)).matches("\\+15550199 \\| .* ago \\| Parcel delivered"));
		assertEquals("Alice Adams | 2 days ago | See you at the dentist?", text(rows.get(2)));
		// The newest message is marked unread, and the older one in row 2 is marked read.
		assertEquals(WidgetHost.app().getColor(R.color.message_unread), mark(rows.get(0)));
		assertEquals(WidgetHost.app().getColor(R.color.message_read), mark(rows.get(2)));

		WidgetHost.click(id, rows.get(0), R.id.item_layout);
		// Tapping a row opens that message's conversation, here thread 2.
		assertEquals("content://mms-sms/conversations/2", started().getDataString());
		WidgetHost.click(id, rows.get(0), R.id.message_profile_image);
		Intent contact = started();
		assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, contact.getAction());
		// The profile picture opens the sender's quick contact card, contact 1 here.
		assertEquals("content://contacts/people/1", contact.getDataString());
		WidgetHost.click(id, R.id.post_button);
		// The header's post button opens the SMS composer by MIME type.
		assertEquals("vnd.android-dir/mms-sms", started().getType());
	}

	@Test
	public void threadModeFoldsEachSendersMessagesIntoTheNewest() {
		CalendarFixtures.seedContacts();
		CalendarFixtures.seedMessages();
		// Thread mode is turned on before the widget is placed, so its first fill already groups
		// the messages.
		Preferences.setPref(WidgetHost.app(), "PREF_SMS_THREAD", true);
		List<View> rows = WidgetHost.items(WidgetHost.place(MessageWidgetProvider.class));
		assertEquals(2, rows.size());
		// One row per sender: the name, two spaces and "+2", then the newest message's text.
		assertTrue(text(rows.get(0)), text(rows.get(0)).matches("Alice Adams  \\+2 \\| .* \\| Running late"));
		assertTrue(text(rows.get(1)), text(rows.get(1)).matches("\\+15550199  \\+2 \\| .* \\| Parcel delivered"));
	}

	@Test
	public void messageStackShowsCardsWithSettingsAndPost() throws Exception {
		// No contacts are seeded here, and the cards must still list all four messages.
		CalendarFixtures.seedMessages();
		int id = WidgetHost.place(MessageStackWidgetProvider.class);
		List<View> cards = WidgetHost.items(id);
		assertEquals(4, cards.size());
		assertTrue(text(cards.get(0)), text(cards.get(0)).endsWith("| Running late"));
		WidgetHost.click(id, cards.get(0), R.id.menu_button);
		assertEquals(ConfigurationActivity.class.getName(), started().getComponent().getClassName());
		WidgetHost.click(id, cards.get(0), R.id.post_button);
		assertEquals("vnd.android-dir/mms-sms", started().getType());
	}

	@Test
	public void receivedSmsRefreshesBothMessageWidgets() {
		int list = WidgetHost.place(MessageWidgetProvider.class);
		int stack = WidgetHost.place(MessageStackWidgetProvider.class);
		// Both widgets start empty, because setUp seeds no messages.
		assertEquals(0, WidgetHost.items(list).size());
		// The message is written to the provider first, so the refresh that the broadcast triggers
		// finds it.
		CalendarFixtures.sms(CalendarFixtures.STRANGER, null, "Hello", System.currentTimeMillis(), 0);
		WidgetHost.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		// Runs the queued work, so the receiver and the widget updates finish before the checks.
		WidgetHost.idle();
		// Each widget type has its own REFRESH action, and both must have been broadcast.
		assertTrue(CalendarFixtures.broadcast("com.evvilin.colorize.hd.MESSAGE.itemlist.REFRESH"));
		assertTrue(CalendarFixtures.broadcast("com.evvilin.colorize.hd.MESSAGE_STACK.itemlist.REFRESH"));
		assertTrue(text(WidgetHost.items(stack).get(0)).endsWith("| Hello"));
	}
}

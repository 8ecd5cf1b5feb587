/*
 * Tests Pro activation on VerifyActivity, reached from the launcher. The tests cover an unpaid
 * purchase, activation tried from several Google accounts, and a purchase that counts only for the
 * account that made it. Billing is set through IabHelper.setPurchasedForTest, and tearDown clears
 * it, so the next test starts unpaid. After each screen is opened, settle advances the main looper
 * so the screen's delayed work runs before any assertion.
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.CalendarMonth.CalendarMonthWidgetProvider;
import com.evvilin.colorize.hd.ui.VerifyActivity;
import com.evvilin.core.billing.util.IabHelper;
import com.evvilin.stubs.CalendarProvider;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProTest {
	/**
	 * Product id given to IabHelper.setPurchasedForTest to mark the licence as bought or not.
	 */
	static final String SKU = "wizz_widget_license";

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
	}

	@After
	public void tearDown() {
		IabHelper.setPurchasedForTest(SKU, null);
	}

	static void addAccount(String name) {
		// Adds a Google-type account to the shadow AccountManager, so the Pro screen finds it
		// among the device's accounts.
		shadowOf(AccountManager.get(WidgetHost.app())).addAccount(new Account(name, "com.google"));
	}

	/** Buys Pro as a user would: the billing stand-in marked paid by the test, then the Pro screen opened. */
	static void buyPro() {
		addAccount("a@gmail.com");
		IabHelper.setPurchasedForTest(SKU, "a@gmail.com");
		Robolectric.buildActivity(VerifyActivity.class).setup();
		settle();
	}

	static void settle() {
		// Lets messages posted on the main looper within the next second run, including delayed
		// ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static VerifyActivity open() {
		WizzActivity launcher = Robolectric.buildActivity(WizzActivity.class).setup().get();
		// Opens the Pro screen as a user would, through the launcher's Pro entry and the intent it
		// starts.
		launcher.findViewById(R.id.textPro).performClick();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		settle();
		return verify;
	}

	private static String text(VerifyActivity verify, int id) {
		return ((TextView) verify.findViewById(id)).getText().toString();
	}

	/**
	 * The unactivated state: the activation form and its button are shown, the status is hidden,
	 * and VerifyService does not report Pro.
	 */
	private static void assertForm(VerifyActivity verify) {
		assertEquals(View.VISIBLE, verify.findViewById(R.id.activate_form).getVisibility());
		assertEquals(View.VISIBLE, verify.findViewById(R.id.activate_button).getVisibility());
		assertEquals(View.GONE, verify.findViewById(R.id.activate_status).getVisibility());
		assertFalse(VerifyService.IsProVersion(WidgetHost.app()));
	}

	@Test
	public void unpaidOpensOnTheFormAndEveryActivationIsRefused() throws Exception {
		VerifyActivity verify = open();
		assertForm(verify);
		verify.findViewById(R.id.buy_button).performClick();
		settle();
		// With no purchase set, buying fails with an error dialog, and the form stays as it was.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertForm(verify);

		String[] accounts = { "a@gmail.com", "b@googlemail.com" };
		for (int i = 0; i < accounts.length; i++) {
			addAccount(accounts[i]);
			verify = open();
			verify.findViewById(R.id.activate_button).performClick();
			// Activation ends in a toast that may arrive after other threads finish, so the loop
			// sleeps and settles until one more toast than before has appeared, for at most 100
			// tries of 50 ms.
			for (int wait = 0; wait < 100 && ShadowToast.shownToastCount() == i; wait++) {
				Thread.sleep(50);
				settle();
			}
			assertEquals(verify.getString(R.string.activate_fail), ShadowToast.getTextOfLatestToast());
			assertForm(verify);
		}
		// The screen lists both accounts, separated by "|", exactly as shown.
		assertEquals("A@gmail.com|b@googlemail.com", text(verify, R.id.googleaccount_text));
	}

	@Test
	public void paidPurchaseActivatesOnlyForTheAccountThatBoughtIt() {
		// The month widget reads calendars, so a calendar provider must be registered before it is
		// placed.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		int month = WidgetHost.place(CalendarMonthWidgetProvider.class);
		String banner = WidgetHost.app().getString(R.string.require_pro_version);
		assertTrue(WidgetHost.text(WidgetHost.view(month)).contains(banner));
		addAccount("a@gmail.com");
		// The device holds only one account, and the purchase belongs to another, so the form must
		// stay.
		IabHelper.setPurchasedForTest(SKU, "b@gmail.com");
		assertForm(open());

		IabHelper.setPurchasedForTest(SKU, "a@gmail.com");
		VerifyActivity verify = open();
		assertTrue(text(verify, R.id.activate_status_message).endsWith("Activated"));
		assertEquals(View.GONE, verify.findViewById(R.id.activate_form).getVisibility());
		assertTrue(VerifyService.IsProVersion(WidgetHost.app()));
		// The month widget that was already placed loses its Pro banner once activation succeeds.
		assertFalse(WidgetHost.text(WidgetHost.view(month)).contains(banner));
	}
}

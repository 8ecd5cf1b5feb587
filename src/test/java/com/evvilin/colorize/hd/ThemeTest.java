/*
 * Checks how the theme chosen in preferences draws the SMS list and stack widgets, and which
 * actions the stack item buttons send. NotifiedAppWidgetManager records the view ids passed to
 * notifyAppWidgetViewDataChanged in a static list, so setUp clears it. setUp also registers the
 * contacts and SMS providers and receives one SMS, so every placed widget has an item. Drawables
 * are compared by the resource id they were created from: res and drawable both map "none" to 0,
 * so a missing drawable and a missing expected name compare equal.
 */
package com.evvilin.colorize.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.evvilin.colorize.hd.Message.ConfigurationActivity;
import com.evvilin.colorize.hd.Message.MessageStackWidgetProvider;
import com.evvilin.colorize.hd.Message.MessageWidgetProvider;
import com.evvilin.stubs.ContactsProvider;
import com.evvilin.stubs.SmsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeTest.NotifiedAppWidgetManager.class)
public class ThemeTest {

	/** The home screen's part of notifyAppWidgetViewDataChanged: it notes which collection view is to reload. */
	@Implements(AppWidgetManager.class)
	public static class NotifiedAppWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Static, because the shadow instance is not reachable from the test; it lists view ids in
		 * the order they were reloaded.
		 */
		static final List<Integer> reloaded = new ArrayList<>();

		@Implementation
		protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
			// Only the view id is kept; the widget ids are not recorded.
			reloaded.add(viewId);
		}
	}

	@Before
	public void setUp() {
		WidgetHost.freshProcess();
		NotifiedAppWidgetManager.reloaded.clear();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		WidgetSettingsTest.receiveSms("+15550100", "See you at noon");
	}

	private static int res(Drawable drawable) {
		// The resource id the drawable was inflated from, or 0 when there is no drawable.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private static int drawable(String name) {
		// The drawable id for a resource name, or 0 for null; getIdentifier also returns 0 for a
		// name with no resource.
		return name == null ? 0 : WidgetHost.app().getResources().getIdentifier(name, "drawable", WidgetHost.app().getPackageName());
	}

	@Test
	public void eachThemeDrawsItsHeaderAndFooter() {
		String[][] expected = { // theme, header, footer (none: hidden); Auto is Holo without Pro
				{ "Holo", "backrepeat", "list_div_top_btm_widget_holo" }, { "Auto", "backrepeat", "list_div_top_btm_widget_holo" },
				{ "ICS", "header_bg_ics_widget_holo", "list_div_top_btm_ics_widget_holo" },
				{ "Black", "widget_header_bg_black", "widget_footer_bg_black" }, { "Blue", "widget_header_bg_blue", "widget_footer_bg_blue" },
				{ "Cyan", "widget_header_bg_cyan", "widget_footer_bg_cyan" },
				{ "Gingerbread", "widget_header_bg_gingerbread", "widget_footer_bg_gingerbread" },
				{ "Green", "widget_header_bg_green", "widget_footer_bg_green" },
				{ "Megenta", "widget_header_bg_magenta", "widget_footer_bg_magenta" }, { "Pink", "widget_header_bg_pink", "widget_footer_bg_pink" },
				{ "Purple", "widget_header_bg_purple", "widget_footer_bg_purple" },
				{ "Light Purple", "widget_header_bg_light_purple", "widget_footer_bg_light_purple" },
				{ "Red", "widget_header_bg_red", "widget_footer_bg_red" }, { "None", "widget_header_bg_tran", null },
				{ "Transparent", null, null }, { "Yellow", "widget_header_bg_yellow", "widget_footer_bg_yellow" },
				{ "White", "widget_header_bg_white", "widget_footer_bg_white" } };
		String[] themes = WidgetHost.app().getResources().getStringArray(R.array.theme_entries);
		// The expected table must match the theme array entry by entry, so adding a theme without
		// a row here fails the test.
		assertEquals(expected.length, themes.length);
		for (int i = 0; i < themes.length; i++) {
			assertEquals(expected[i][0], themes[i]);
			Preferences.setPref(WidgetHost.app(), Preferences.getThemeKey(WidgetType.MESSAGE), themes[i]);
			// A new widget is placed after each theme change, so it is drawn with that theme from
			// the start.
			View widget = WidgetHost.view(WidgetHost.place(MessageWidgetProvider.class));
			View header = widget.findViewById(R.id.header), footer = widget.findViewById(R.id.list_div_btm);
			if (expected[i][1] == null) {
				// A theme with no header drawable gives the header a plain translucent black
				// color, 0x55000000.
				assertEquals(0x55000000, ((ColorDrawable) header.getBackground()).getColor());
			} else {
				// Depending on the theme, the header drawable sits either on the header itself or
				// on header_bg, so a match on either one passes.
				assertTrue(themes[i], drawable(expected[i][1]) == res(header.getBackground())
						|| drawable(expected[i][1]) == res(widget.findViewById(R.id.header_bg).getBackground()));
			}
			// A null footer name means the footer is hidden. For "None", the header uses
			// widget_header_bg_tran and the footer is GONE.
			assertEquals(themes[i], expected[i][2] == null ? View.GONE : View.VISIBLE, footer.getVisibility());
			// A hidden footer is not read: both sides are then 0, since drawable(null) is 0.
			assertEquals(themes[i], drawable(expected[i][2]), expected[i][2] == null ? 0 : res(footer.getBackground()));
		}
	}

	@Test
	public void eachStackThemeFramesTheItems() {
		for (String theme : WidgetHost.app().getResources().getStringArray(R.array.theme_stack_entries)) {
			Preferences.setPref(WidgetHost.app(), Preferences.getThemeKey(WidgetType.MESSAGE_STACK), theme);
			View item = WidgetHost.items(WidgetHost.place(MessageStackWidgetProvider.class)).get(0);
			// Holo and Custom fill the item content with the color 0xdd000000 instead of a frame
			// image.
			if (theme.equals("Holo") || theme.equals("Custom")) {
				assertEquals(0xdd000000, ((ColorDrawable) item.findViewById(R.id.item_content).getBackground()).getColor());
			} else {
				// Other themes use a frame named by lowercasing the theme: a theme called Blue
				// would need frame_top_widget_holo_round_blue.
				assertEquals(theme, drawable("frame_top_widget_holo_round_" + theme.toLowerCase()), res(((ImageView) item.findViewById(R.id.item_bg)).getDrawable()));
			}
		}
	}

	@Test
	public void stackItemButtonsReachTheProviderAsTheirActions() throws Exception {
		int id = WidgetHost.place(MessageStackWidgetProvider.class);
		View item = WidgetHost.items(id).get(0);
		WidgetHost.click(id, item, R.id.menu_button);
		Intent settings = shadowOf(WidgetHost.app()).getNextStartedActivity();
		assertEquals(ConfigurationActivity.class.getName(), settings.getComponent().getClassName());
		// The settings screen is told which widget type it configures; the default of -1 makes a
		// missing extra fail.
		assertEquals(WidgetType.MESSAGE_STACK.ordinal(), settings.getIntExtra("EXTRA_WIDGET_TYPE", -1));
		WidgetHost.click(id, item, R.id.post_button);
		assertEquals("vnd.android-dir/mms-sms", shadowOf(WidgetHost.app()).getNextStartedActivity().getType());
		WidgetHost.click(id, item, R.id.refresh_button);
		// Refresh must reload only the stack view, and just once, since setUp emptied the list.
		assertEquals(List.of(R.id.stack_view), NotifiedAppWidgetManager.reloaded);
	}
}

/*
 * Seeds stored Facebook statuses and tweets under group ids, then queries the TimeLine content
 * provider by data type, page and limit and checks which rows come back and in what order. The
 * helpers write straight into the stores. rows flattens a cursor into one "source:id" string, so a
 * whole ordering is checked by a single assertion. The last test reads the rows through the placed
 * list widget's RemoteViewsFactory instead.
 */
package com.evvilin.colorize.hd;

import static com.evvilin.colorize.hd.WidgetHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.evvilin.colorize.hd.Facebook.FacebookDataProvider;
import com.evvilin.colorize.hd.TimeLine.TimeLineWidgetProvider;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.model.FacebookStatusItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The TimeLine provider: which stored Facebook statuses and tweets each data type reads, merged and paged, and the rows the widget makes of them. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {
	/**
	 * Base timestamp in milliseconds; the helpers add whole minutes, so minute 3 is T0 + 180000
	 * and sorts newer than minute 2.
	 */
	private static final long T0 = 1700000000000L;

	@Before
	public void setUp() {
		// Starts each test from empty stores, so rows seeded by one test never reach another.
		WidgetHost.freshProcess();
	}

	private static void facebook(String group, String id, int minute) {
		FacebookStatusItem status = new FacebookStatusItem();
		status.id = id;
		status.createdTime = T0 + minute * 60000L;
		FacebookDataProvider.SaveStatus(app(), group, List.of(status));
	}

	private static void tweet(String group, String id, int minute) {
		ContentValues status = new ContentValues();
		status.put("_id", id);
		status.put("group_id", group);
		status.put("created_at", T0 + minute * 60000L);
		status.put("text", "Tweet " + id);
		app().getContentResolver().insert(DataContract.Twitter.CONTENT_URI, status);
	}

	/** The ids of the rows the TimeLine list shows for the data type, as "source:id". */
	private static String rows(String dataType, int paging, int limit) {
		List<String> rows = new ArrayList<>();
		// The SOURCE column reads "F" or "T" for a real row and null for the More row; column 0 is
		// the id.
		try (Cursor c = app().getContentResolver().query(DataContract.TimeLine.buildGroupUri(dataType, paging, limit),
				DataContract.TimeLineQuery.PROJECTION, null, null, null)) {
			while (c.moveToNext()) rows.add(c.getString(DataContract.TimeLineQuery.SOURCE) + ":" + c.getString(0));
		}
		return String.join(" ", rows);
	}

	@Test
	public void eachDataTypeReadsItsSourcesMergedNewestFirst() {
		facebook("S", "f1", 1);
		facebook("S", "f3", 3);
		tweet("S", "2", 2);
		tweet("S", "4", 4);
		facebook("P", "p1", 1);
		facebook("77", "g1", 1);
		tweet("M", "5", 5);
		tweet("DM", "6", 6);
		// Group S holds f1, 2, f3 and 4 at minutes 1 to 4, so the merge alternates sources by
		// time. F and T read one source of group S, and P, M, DM and 77 each read only their own
		// group.
		assertEquals("T:4 F:f3 T:2 F:f1", rows("S", 1, 50));
		assertEquals("F:f3 F:f1", rows("F", 1, 50));
		assertEquals("T:4 T:2", rows("T", 1, 50));
		assertEquals("F:p1", rows("P", 1, 50));
		assertEquals("T:5", rows("M", 1, 50));
		assertEquals("T:6", rows("DM", 1, 50));
		assertEquals("F:g1", rows("77", 1, 50));
	}

	@Test
	public void aPageCutsTheMergedRowsAndEndsWithMore() {
		for (int i = 1; i <= 3; i++) {
			// Facebook statuses land on minutes 2, 4 and 6 and tweets on 3, 5 and 7, so newest
			// first alternates T and F.
			facebook("S", "f" + i, 2 * i);
			tweet("S", String.valueOf(i), 2 * i + 1);
		}
		// Six rows against a limit of 4: the four newest are kept, then a More row shows that
		// others remain.
		assertEquals("T:3 F:f3 T:2 F:f2 null:MORE", rows("S", 1, 4));
		// Page 2 starts again from the newest rather than after row four; all six fit, so no More
		// row follows.
		assertEquals("T:3 F:f3 T:2 F:f2 T:1 F:f1", rows("S", 2, 4));
	}

	@Test
	public void theWidgetDeclaresAViewTypeForEachLayoutItsRowsUse() {
		// Adds 52 rows, enough that a More row ends the list, so all three row layouts appear.
		for (int i = 1; i <= 26; i++) {
			facebook("S", "f" + i, 2 * i);
			tweet("S", String.valueOf(i), 2 * i + 1);
		}
		int id = WidgetHost.place(TimeLineWidgetProvider.class);
		RemoteViewsFactory factory = WidgetHost.factory(ReflectionHelpers.getField(WidgetHost.adapterView(WidgetHost.view(id)).getAdapter(), "mIntent"));
		factory.onDataSetChanged();
		Set<Integer> layouts = new HashSet<>();
		for (int i = 0; i < factory.getCount(); i++) layouts.add(factory.getViewAt(i).getLayoutId());
		assertEquals(3, layouts.size()); // More, a tweet, a Facebook post
		// A RemoteViews-backed list needs getViewTypeCount to be at least the number of distinct
		// layouts its rows use.
		assertTrue(layouts.size() <= factory.getViewTypeCount());
	}
}

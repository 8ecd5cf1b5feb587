package com.evvilin.colorize.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plays the home screen's part: places widgets, fills their collections from their RemoteViewsService, reads them. */
public class WidgetHost {

	private static final int COLLECTION_CHILD = 2; // RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD, set by the host on items
	/**
	 * Maps each applied item view, by identity, to its RemoteViews so click can read that item's
	 * actions. Entries are never removed.
	 */
	private static final Map<View, RemoteViews> SOURCES = new IdentityHashMap<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each test is a new process on a phone, but the JVM keeps the app's static state between tests: forget what a
	 * process would not keep (objects holding the previous test's Application, sync-in-progress flags).
	 */
	public static void freshProcess() {
		ReflectionHelpers.setStaticField(WizzApplication.class, "taskQueueInstance", null);
		ReflectionHelpers.setStaticField(com.evvilin.core.util.Utils.class, "mImageFetcher", null);
		ReflectionHelpers.setStaticField(com.evvilin.colorize.hd.Calendar.CalendarDataProvider.class, "mContext", null);
		ReflectionHelpers.setStaticField(com.evvilin.colorize.hd.Twitter.TwitterMessageView.class, "mImageFetcher", null);
		com.evvilin.colorize.hd.Facebook.FacebookDataProvider.IsLoading = false;
		com.evvilin.colorize.hd.Twitter.TwitterDataProvider.IsLoading = false;
		com.evvilin.colorize.hd.TimeLine.TimeLineDataProvider.IsLoading = false;
		com.evvilin.colorize.hd.sync.UpdateService.serviceIntent = null;
		ReflectionHelpers.setStaticField(com.commonsware.cwac.wakeful.WakefulIntentService.class, "wakeLock", null);
		ReflectionHelpers.setStaticField(com.facebook.Session.class, "activeSession", null);
		ReflectionHelpers.setStaticField(com.facebook.Session.class, "staticContext", null);
		// Robolectric's clock starts in 1970; the app mixes it with System.currentTimeMillis()
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Android delivers an explicit broadcast to its component only; Robolectric also to every receiver whose
		// filter has its action, so Utils.resetWidget's APPWIDGET_UPDATE would redraw the ids with every provider.
		for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
			if (receiver.broadcastReceiver instanceof AppWidgetProvider) receiver.intentFilter = new IntentFilter();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int place(Class<? extends AppWidgetProvider> provider) {
		// Every widget starts from the loading layout. Idling runs what the provider posted while
		// updating it.
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, R.layout.widget_loading);
		idle();
		return id;
	}

	public static View view(int id) {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
	}

	/** The collection's items as the host would draw them: the widget's service, its factory, each RemoteViews applied. */
	public static List<View> items(int id) {
		List<View> items = new ArrayList<>();
		AdapterView<?> list = adapterView(view(id));
		if (list == null) return items;
		// The intent set on the list as its remote adapter names the RemoteViewsService and
		// carries the widget's extras.
		Intent intent = ReflectionHelpers.getField(list.getAdapter(), "mIntent");
		RemoteViewsService.RemoteViewsFactory factory = factory(intent);
		// Calls follow the host's order: onCreate, then onDataSetChanged, then reads. A new
		// service and factory are built on every call, so the items reflect the stored data at
		// that moment.
		factory.onCreate();
		factory.onDataSetChanged();
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews rv = factory.getViewAt(i);
			// Null items are skipped, so the result can be shorter than getCount.
			if (rv == null) continue;
			// The host sets this flag on items before applying them.
			ReflectionHelpers.callInstanceMethod(rv, "addFlags", ClassParameter.from(int.class, COLLECTION_CHILD));
			View item = rv.apply(app(), new FrameLayout(app()));
			SOURCES.put(item, rv);
			items.add(item);
		}
		return items;
	}

	/** Clicks view viewId of a collection item as the host does: the list's template filled in with the view's fill-in. */
	public static void click(int id, View item, int viewId) throws PendingIntent.CanceledException {
		// The first click response registered for viewId on this item is used.
		for (Object action : (List<?>) ReflectionHelpers.getField(SOURCES.get(item), "mActions")) {
			if (action.getClass().getSimpleName().equals("SetOnClickResponse")
					&& (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
				Intent fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
				((PendingIntent) adapterView(view(id)).getTag()).send(app(), 0, fillIn);
				idle();
				return;
			}
		}
		throw new AssertionError("no fill-in intent on view " + viewId);
	}

	/** Clicks a view of the widget itself (a header button). */
	public static void click(int id, int viewId) {
		view(id).findViewById(viewId).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	public static RemoteViewsService.RemoteViewsFactory factory(Intent intent) {
		try {
			// The service class is loaded by the name in the intent's component.
			Class<? extends RemoteViewsService> cls = (Class<? extends RemoteViewsService>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildService(cls, intent).create().get().onGetViewFactory(intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static AdapterView<?> adapterView(View v) {
		// Only an AdapterView that already has an adapter counts. The search is depth first and
		// returns the first match.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) return (AdapterView<?>) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = adapterView(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The visible texts of a view tree, in order, joined by " | ". */
	public static String text(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		// A hidden view and everything under it are left out, and empty TextViews are dropped, so
		// matches see only the text a user would.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}

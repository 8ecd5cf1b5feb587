/*
 * A content observer that, on any change, tells AppWidgetManager that the collection data of every
 * widget instance of one provider component has changed. Each instance then reloads its list or
 * stack. The widget type and stack flag fixed at construction decide which collection view id is
 * notified.
 */
package com.evvilin.colorize.hd;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class WidgetDataProviderObserver  extends ContentObserver {
    private final AppWidgetManager mAppWidgetManager;
    private final ComponentName mComponentName;
    private final Context mContext;
    private final WidgetType mWidgetType;
    private final boolean mIsStack;

    public WidgetDataProviderObserver(Context context, ComponentName cn, Handler h, WidgetType widgetType, boolean isStack) {
        super(h);
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        mComponentName = cn;
        mIsStack = isStack;
        mWidgetType = widgetType;
    }

    @Override
    public void onChange(boolean selfChange) {
    	// The preference is read on every change, so a theme switch takes effect at the next
    	// notification. A true dark-icon value targets the light list view and false targets the
    	// dark one; in stack mode, stack_view is used instead.
    	int viewId = Preferences.getDarkIconVal(mContext, mWidgetType) ? R.id.widget_listview_light : R.id.widget_listview_dark;
    	mAppWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetManager.getAppWidgetIds(mComponentName), mIsStack ? R.id.stack_view : viewId);
    }
}

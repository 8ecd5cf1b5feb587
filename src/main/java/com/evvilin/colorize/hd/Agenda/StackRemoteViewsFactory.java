/*
 * Supplies the rows of the agenda widget's list from a content-provider cursor. onDataSetChanged
 * closes the previous cursor and queries agenda rows from today over a window sized in months.
 * getCount and getViewAt read that shared cursor, and onDestroy closes it. Each row is filled by
 * the shared RemoteViewsFactory helper and then given the widget's highlight.
 */
package com.evvilin.colorize.hd.Agenda;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private final WidgetType mWidgetType = WidgetType.AGENDA;
    /**
     * Replaced on every data refresh and read by getCount and getViewAt; it is null until the
     * first onDataSetChanged.
     */
    private Cursor mCursor;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        // Before the first refresh there is no cursor, so the list reports zero rows instead of
        // failing.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_agenda_item);
        // If the cursor cannot reach the position, the bare item layout is returned without data
        // bound to it.
        if (mCursor.moveToPosition(position)) {
            RemoteViewsFactory.getAgendaView(mContext, rv, mCursor, mWidgetType);
            Preferences.applyHighlight(mContext, rv, R.id.item_layout, mWidgetType);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return RemoteViewsFactory.getDefaultLoadingView(mContext);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before it is replaced, so repeated refreshes do not leave open
        // cursors behind.
        if (mCursor != null) {
            mCursor.close();
        }

        int limitMonth = Preferences.getItemLimitVal(mContext, mWidgetType, 1);
        // Without the paid features the window is capped at one month, whatever limit is stored.
        if (!VerifyService.IsPro(mContext)) {
            limitMonth = 1;
        }

        Time time = new Time();
        time.set(TimeUtils.getCurrentTimeMillis());
        // Unless past events are hidden, the start is moved back to midnight so earlier events
        // from today still show; for example a refresh at 14:30 queries from 00:00. With hiding
        // on, the start is the current moment.
        if (!Preferences.getBoolean(mContext, "HIDE_PAST_EVENT")) {
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
        }
        long startTime = time.normalize(true);

        // The window is limitMonth times 31 days: a stored limit of 3 gives 93 days, and the free
        // cap gives 31.
        mCursor = mContext.getContentResolver()
                .query(DataContract.Calendar.buildAgendaUri(startTime, limitMonth * 31,
                        Preferences.getShowEmptyDays(mContext)),
                        DataContract.AgendarQuery.PROJECTION,
                        null,
                        null,
                        null);
    }

}

/*
 * Gives the calendar widget's list adapter this package's StackRemoteViewsFactory, built on the
 * application context.
 */
package com.evvilin.colorize.hd.Calendar;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CalendarWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(getApplicationContext(), intent);
    }

}

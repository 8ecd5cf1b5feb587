package com.evvilin.colorize.hd.CalendarMonth;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service for Month Agenda to list month calendar
 */
public class CalendarMonthWidgetService extends RemoteViewsService {

	/**
	 * Supplies the collection view's rows, built with the application context.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new MonthStackRemoteViewsFactory(this.getApplicationContext(), intent);
	}

}

package com.evvilin.colorize.hd.Agenda;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service with RemoteViewsFactory for retrieving events from the provider
 * and returning them to the widget.
 */
public class AgendaWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The list widget uses StackRemoteViewsFactory, not this package's stack factory; the
        // intent is passed through.
        return new StackRemoteViewsFactory(getApplicationContext(), intent);
    }

}

/*
 * Service bound by the contact widget's grid; each request gets a new StackRemoteViewsFactory
 * built from the bind intent.
 */
package com.evvilin.colorize.hd.Contact;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ContactWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);

    }
}

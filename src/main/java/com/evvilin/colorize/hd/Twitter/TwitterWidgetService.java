/*
 * Supplies the collection widgets' factory: a StackRemoteViewsFactory built with the application
 * context and binding intent.
 */
package com.evvilin.colorize.hd.Twitter;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TwitterWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}

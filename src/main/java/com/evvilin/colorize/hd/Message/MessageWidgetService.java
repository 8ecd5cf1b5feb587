/*
 * Gives the widget host a message row factory built on the application context and the request
 * intent.
 */
package com.evvilin.colorize.hd.Message;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MessageWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new StackRemoteViewsFactory(this.getApplicationContext(), intent));
	}

}

/*
 * Supplies the widget host with a Facebook row factory built on the application context and the
 * request intent.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FacebookWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new StackRemoteViewsFactory(this.getApplicationContext(), intent));
	}

}

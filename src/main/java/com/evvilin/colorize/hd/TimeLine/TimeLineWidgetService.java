/*
 * Hands the timeline widget's collection a StackRemoteViewsFactory built from the application
 * context and the binding intent.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TimeLineWidgetService extends RemoteViewsService {
	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	  }
	}

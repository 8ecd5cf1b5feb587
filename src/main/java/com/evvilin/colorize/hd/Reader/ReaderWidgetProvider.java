/*
 * Binds the list-style Reader widget to GOOGLEREADER; all behaviour comes from the base provider.
 */
package com.evvilin.colorize.hd.Reader;

import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.WidgetType;

public class ReaderWidgetProvider extends BaseAppWidgetProvider {
	public ReaderWidgetProvider() {
		super(WidgetType.GOOGLEREADER);
	}
}

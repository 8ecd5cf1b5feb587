/*
 * Binds the stack-style Reader widget to GOOGLEREADER_STACK; all behaviour comes from the base
 * provider.
 */
package com.evvilin.colorize.hd.Reader;

import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.WidgetType;

public class ReaderStackWidgetProvider extends BaseAppWidgetProvider {
	public ReaderStackWidgetProvider() {
		super(WidgetType.GOOGLEREADER_STACK);
	}
}

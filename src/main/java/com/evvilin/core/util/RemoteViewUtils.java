/*
 * Names of View setter methods, for reflective RemoteViews calls made by name.
 */
package com.evvilin.core.util;

public interface RemoteViewUtils {
	String SET_BACKGROUND_COLOR = "setBackgroundColor";

	String SET_TEXT_COLOR = "setTextColor";

	String SET_BACKGROUND_RESOURCE = "setBackgroundResource";

	String SET_TEXT_SIZE = "setTextSize";
}

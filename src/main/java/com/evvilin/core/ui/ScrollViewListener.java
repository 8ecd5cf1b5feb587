/*
 * Callback that receives a ScrollViewPosition whenever the scroll state changes.
 */
package com.evvilin.core.ui;

public interface ScrollViewListener {
	public void onScrollChanged(ScrollViewPosition scrollViewPosition);
}

/*
 * Scroll states reported to ScrollViewListener: ON_TOP or MOVE.
 */
package com.evvilin.core.ui;

public enum ScrollViewPosition {
	ON_TOP, MOVE;
}

/*
 * Widget actions, mapped to per-type broadcast names; MORE and NEWEST also serve as paging item
 * ids.
 */
package com.evvilin.colorize.hd;

public enum ACTION {
	MORE,
	NEWEST,
	CLICK,
	SETTING,
	MENU,
	SYNC,
	REFRESH,
	POST,
	ADD,
	GOTOTOP
}

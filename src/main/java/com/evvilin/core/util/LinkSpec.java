/*
 * Holds a link's start and end offsets together with its URL.
 */
package com.evvilin.core.util;

class LinkSpec {
	int start;
	int end;
	String url;
}

/*
 * Shared constants: a page size of 50, the limit parameter name and a descending-order suffix.
 */
package com.evvilin.core;

public interface SearchManager {
	public static final int PAGGING = 50;
	public static final String SUGGEST_PARAMETER_LIMIT = "limit";
	public static final String DESC = " desc";
}

/*
 * Enumerates the kinds of feed story the code distinguishes.
 */
package com.evvilin.core.Facebook;

public enum StoryType {
	STATUS,
	WAS_TAGGED,
	COMMENTED_ON_A_POST,
	LIKES_A_PHOTO,
	SHARED_STORY,
	VIDEO
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionDefaultAudience.
 */
public enum SessionDefaultAudience {
	FRIENDS
}

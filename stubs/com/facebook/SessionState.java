package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState. No session is ever opened here, so no state is
 * ever reported.
 */
public enum SessionState {
}

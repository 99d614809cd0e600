package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's Session. No session is ever opened here: there is no active
 * session until one is set with setActiveSession, and a session never holds an access token.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** No token: nobody signs in to Facebook here. */
	public String getAccessToken() {
		return null;
	}

	/** No Facebook screen is ever started, so no result is the session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * Stand-in for the SimpleFacebook sign-in helper. Facebook cannot be reached here, so nobody is
 * signed in: login, getProfile and invite report onFail.
 *
 * Hook for tests and runs: SimpleFacebook.signIn(profile) signs that Profile in (build it with
 * Profile.Builder); signOut() or logout(...) ends it. While signed in, isLogin() is true, login
 * calls onLogin, getProfile hands the Profile to onComplete, and invite shows no dialog and
 * reports onCancel.
 */
public class SimpleFacebook {
	private static final String NOT_AVAILABLE = "Facebook is not available";
	private static final SimpleFacebook INSTANCE = new SimpleFacebook();
	private static Profile sProfile;

	public static void signIn(Profile profile) {
		sProfile = profile;
	}

	public static void signOut() {
		sProfile = null;
	}

	/** Nothing here reads the configuration: there is no service to set up. */
	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return INSTANCE;
	}

	public boolean isLogin() {
		return sProfile != null;
	}

	public void login(OnLoginListener listener) {
		if (sProfile != null)
			listener.onLogin();
		else
			listener.onFail(NOT_AVAILABLE);
	}

	/** The signed-in Profile is handed on whole, whatever properties are asked for. */
	public void getProfile(Profile.Properties properties, OnProfileListener listener) {
		if (sProfile != null)
			listener.onComplete(sProfile);
		else
			listener.onFail(NOT_AVAILABLE);
	}

	public void invite(String message, OnInviteListener listener, String data) {
		if (sProfile != null)
			listener.onCancel();
		else
			listener.onFail(NOT_AVAILABLE);
	}

	public void logout(OnLogoutListener listener) {
		sProfile = null;
		if (listener != null)
			listener.onLogout();
	}

	/** No Facebook screen is ever started, so no result is this helper's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

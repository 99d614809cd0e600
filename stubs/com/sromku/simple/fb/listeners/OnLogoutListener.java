package com.sromku.simple.fb.listeners;

/**
 * Stand-in for SimpleFacebook's OnLogoutListener.
 */
public interface OnLogoutListener {
	void onLogout();
}

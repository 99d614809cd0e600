package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/**
 * Stand-in for SimpleFacebook's OnLoginListener.
 */
public interface OnLoginListener {
	void onLogin();

	void onNotAcceptingPermissions(Permission.Type type);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}

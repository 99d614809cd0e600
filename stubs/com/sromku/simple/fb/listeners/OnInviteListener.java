package com.sromku.simple.fb.listeners;

import java.util.List;

/**
 * Stand-in for SimpleFacebook's OnInviteListener.
 */
public interface OnInviteListener {
	void onComplete(List<String> invitedFriends, String requestId);

	void onCancel();

	void onException(Throwable throwable);

	void onFail(String reason);
}

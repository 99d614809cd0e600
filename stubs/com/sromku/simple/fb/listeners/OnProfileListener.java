package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Stand-in for SimpleFacebook's OnProfileListener. onComplete may be called through super.
 */
public abstract class OnProfileListener {

	public void onComplete(Profile response) {
	}

	public abstract void onThinking();

	public abstract void onException(Throwable throwable);

	public abstract void onFail(String reason);
}

package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's WebDialog with its requests dialog builder. Facebook cannot be
 * reached here, so show() opens nothing and reports a FacebookException to the listener.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener mListener;

	WebDialog(OnCompleteListener listener) {
		mListener = listener;
	}

	public void show() {
		mListener.onComplete(null, new FacebookException("Facebook is not available"));
	}

	public static class RequestsDialogBuilder {
		private OnCompleteListener mListener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mListener);
		}
	}
}

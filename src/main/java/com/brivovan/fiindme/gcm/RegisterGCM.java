/*
 * Runs GCM registration off the main thread. If no registration id is stored yet, it starts
 * registration with the sender id from Constants; otherwise it copies the existing id into
 * AppSettings.
 */
package com.brivovan.fiindme.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.google.android.gcm.GCMRegistrar;

public class RegisterGCM extends AsyncTask<String, String, String> {
	private Context context;

	public RegisterGCM(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// checkDevice and checkManifest throw runtime exceptions on an unsupported device or a
			// bad manifest. The catch below absorbs these, so the task still finishes with a null
			// result.
			GCMRegistrar.checkDevice(context);

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(context);

			String regId = GCMRegistrar.getRegistrationId(context);
			Log.e("test", "GCM registered id present:" + !TextUtils.isEmpty(regId));

			if (TextUtils.isEmpty(regId)) {
				// Registers the device when no registration id is stored
				GCMRegistrar.register(context, Constants.GCM_ID);
			} else {
				AppSettings settings = new AppSettings(context);
				settings.setGCMRegId(regId);
				Log.e("test", "GCM Already registered");
			}
		} catch (RuntimeException e) { 
			e.printStackTrace();
		} 
		return null;
	}
}

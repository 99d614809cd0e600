/*
 * Extends the GCM library receiver and overrides the service class name, so the library hands each
 * broadcast to GCMIntentService in this package.
 */
package com.brivovan.fiindme;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBraocastReciver extends GCMBroadcastReceiver {

	public MyGCMBraocastReciver() {
		Log.d("test", "My GCM Br intiated");
	}
	
	 @Override
	 protected String getGCMIntentServiceClassName(Context context) {
		  // Notice how we can get ANY class name.
		  return "com.brivovan.fiindme.GCMIntentService";
	 }
}

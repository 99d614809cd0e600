package com.brivovan.fiindme.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	/**
	 * Returns true if internet connection is present else returns false
	 */
	public static boolean isNetworkConnectionOn(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio (or without wifi) has no info for that type.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		boolean mobileConnected = false, wifiConnected = false;
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING)
			mobileConnected = true;
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING)
			wifiConnected = true;
		return wifiConnected || mobileConnected;
	}

	/**
	 * Returns devices id
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission. It can return null on devices without telephony.
		return tel.getDeviceId();
	}

}

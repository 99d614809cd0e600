package com.brivovan.fiindme.location;

import android.content.Context;
import android.content.res.Resources;

import com.brivovan.fiindme.R;

/**
 * Holds only a static lookup. The private constructor prevents instances.
 */
public class LocationServiceErrorMessages {

    private LocationServiceErrorMessages() {}

    /**
     * Returns the corresponding error message for each connection
     * failure error code.
     * @param errorCode The connection error code
     */
    public static String getErrorString(Context context,int errorCode) {
    	Resources mResources = context.getResources();
    	String errorString;
        switch (errorCode) {
        case 1:
            // Googleplay service app is missing or corrupted.  Request Install the app
            errorString = mResources.getString(R.string.connection_error_missing);
            break;

        case 2:
            // The installed version of Google Play services is out of date.
            errorString = mResources.getString(R.string.connection_error_outdated);
            break;

        case 3:
            // The installed version of Google Play services has been disabled
            errorString = mResources.getString(R.string.connection_error_disabled);
            break;

        case 4:
            // Sign in is required.
            errorString = mResources.getString(R.string.connection_error_sign_in_required);
            break;

        case 5:
            // An invalid account was specified when connecting.
            errorString = mResources.getString(R.string.connection_error_invalid_account);
            break;

        case 6:
            // The connection needs a resolution.
            errorString = mResources.getString(R.string.connection_error_needs_resolution);
            break;

        case 7:
            // A network error occurred
            errorString = mResources.getString(R.string.connection_error_network);
            break;

        case 8:
            // An internal error occurred
            errorString = mResources.getString(R.string.connection_error_internal);
            break;

        case 9:
            // Invalid
        	errorString = mResources.getString(R.string.connection_error_invalid);
            break;

        case 10:
            // Misconfigured
            errorString = mResources.getString(R.string.connection_error_misconfigured);
            break;

        case 11:
            // License check failed
            errorString = mResources.getString(R.string.connection_error_license_check_failed);
            break;

        // Any code outside 1 to 11 gets the unknown-error text, including 0, which means success.
        default:
            // Unknown error
        	errorString = mResources.getString(R.string.connection_error_unknown);
            break;
    }
	return errorString;
    }
}

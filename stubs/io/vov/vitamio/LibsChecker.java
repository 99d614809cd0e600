package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker. The stand-in player is Android's own, which needs no extra
 * libraries, so the check passes.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}

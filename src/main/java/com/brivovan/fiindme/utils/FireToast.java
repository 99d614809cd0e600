/*
 * Shows a message as a short Android toast in the given context.
 */
package com.brivovan.fiindme.utils;

import android.content.Context;
import android.widget.Toast;

public class FireToast {

	public static void makeToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

}

package com.brivovan.fiindme.utils;

import android.util.Patterns;

public class Validate {

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}

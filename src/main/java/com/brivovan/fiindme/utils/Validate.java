package com.brivovan.fiindme.utils;

import android.util.Patterns;

import java.util.Calendar;

public class Validate {

	/**
	 * Whole years since the birth date (month zero-based, as DatePicker and Calendar give it): the
	 * difference of calendar years, less one while this year's birthday is still to come.
	 */
	public static int ageInYears(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		if (today.get(Calendar.MONTH) < month
				|| (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day))
			age--;
		return age;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}

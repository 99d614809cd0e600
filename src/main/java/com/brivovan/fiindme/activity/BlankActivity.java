package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovan.fiindme.utils.Constants;

/**
 * The launcher. It shows nothing and stays at the bottom of the task, so that sign-out
 * (INTENT_KEY_SINGOUT) and exit (INTENT_KEY_EXIT) reach it with FLAG_ACTIVITY_CLEAR_TOP, which
 * creates it anew. Exit closes the app; any other start opens the login screen.
 */
public class BlankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent());
	}

	private void open(Intent intent) {
		if (intent.getBooleanExtra(Constants.INTENT_KEY_EXIT, false)) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
}

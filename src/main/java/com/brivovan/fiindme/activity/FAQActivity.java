package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brivovan.fiindme.R;

/**
 * The app's questions and answers, held in a string resource.
 */
public class FAQActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
	}
}

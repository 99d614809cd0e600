package com.grio.fbphotopicker;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook photo picker screen. Facebook cannot be reached here, so it returns
 * RESULT_CANCELED with no photo and closes.
 */
public class FBPhotoPickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}

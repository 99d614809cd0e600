/*
 * Runs the sign-up screen: it collects name, username, birth date, email, password, country,
 * gender, interested-in choices and an optional photo, then checks them in a fixed order and posts
 * a signup command. The date picker writes selectedDOB and intAge, and picture results write
 * mImgURI and isImageCapturedFromCamera; doSignUp reads all four to choose between a plain API
 * call and an image upload. On a non-zero MyID the screen stores the id, opens the dashboard and,
 * if a GPS fix is available, sends a position update before closing. A broadcast with action
 * "finish" also closes it.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APICallTaskMultipleImageUpload;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.DialogChoosePicture;
import com.brivovan.fiindme.utils.GPSTracker;
import com.brivovan.fiindme.utils.IOUtils;
import com.brivovan.fiindme.utils.Validate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that gathers the sign-up form and sends it; a successful reply starts DashboardActivity
 * and closes this screen.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button mBtnAge, mBtnPhoto;
	private AppSettings mAppSettings;

	private EditText mEdtFirstName, mEdtUserName,mEdtLastName, mEdtEmail, mEdtPassword;
	private Context mContext;
	private Spinner mSpnDateOfBirth, mSpnCountry, mSpnGender;
	private TextView mTxtAgeMatch;
	private CheckBox mChkFemale, mChkMale;
	/**
	 * Age in years from the last date picked; it is overwritten even when that date is rejected.
	 */
	private int intAge;
	/**
	 * Unpadded "year-month-day" sent as the birth date; it stays empty until a date giving an age
	 * over 17 is picked.
	 */
	private String selectedDOB = "";
	private DialogChoosePicture dialogChoosePicture;
	/**
	 * Uri of the chosen photo; when it is null doSignUp sends no image.
	 */
	private Uri mImgURI;
	private int serverResponseCode = 0;
	/**
	 * True when mImgURI came from the camera, so the upload uses the fixed capture file instead of
	 * resolving a content Uri.
	 */
	private boolean isImageCapturedFromCamera = false;
	private GPSTracker mGpsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		init();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(finishReceiver, new IntentFilter("finish"));

	}

	/**
	 * Closes this screen when any broadcast with action "finish" arrives while it is registered.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(finishReceiver);

	}

	/**
	 * Binds the form widgets; it must run after setContentView, or findViewById returns null.
	 */
	private void init() {
		mEdtFirstName = (EditText) findViewById(R.id.edtFirstName);
		mEdtUserName = (EditText) findViewById(R.id.edtUserName);
		mEdtLastName = (EditText) findViewById(R.id.edtLastName);
		mBtnAge = (Button) findViewById(R.id.btnAge);
		mEdtEmail = (EditText) findViewById(R.id.edtEmail);
		mEdtPassword = (EditText) findViewById(R.id.edtPassword);
		mSpnCountry = (Spinner) findViewById(R.id.spnCountry);
		mSpnGender = (Spinner) findViewById(R.id.spnGender);
		mBtnPhoto = (Button) findViewById(R.id.btnPhoto);
		mTxtAgeMatch = (TextView) findViewById(R.id.txtAgeMatch);
		mChkFemale = (CheckBox) findViewById(R.id.chkFemale);
		mChkMale = (CheckBox) findViewById(R.id.chkMale);

		mAppSettings = new AppSettings(mContext);
	}

	// callback method to get the date from the dialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// DatePicker months are zero-based, hence the +1 before display and storage.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			intAge = Validate.ageInYears(selectedYear, selectedMonth, selectedDay);
			// Accepts ages of 18 or more; a younger date leaves selectedDOB at its previous value.
			if (intAge > 17) {
				// "%%" becomes "%" and "%d" becomes 2, giving the pattern "%02d".
				String format = String.format("%%0%dd", 2);
				// Example: 5 March 1990 arrives as month 2 and is stored as "1990-3-5", while the
				// button shows "1990 - 03 - 05".
				selectedDOB = selectedYear + "-" + (selectedMonth + 1) + "-"
						+ selectedDay;
				mBtnAge.setText(selectedYear
						+ " - "
						+ String.format(format, (selectedMonth + 1)) + " - "
						+ String.format(format, selectedDay));
			} else {
				Toast.makeText(mContext, "Please select DOB greater than 18",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View arg0) {

		// Dispatches by view id; cancel closes the screen, and the other cases open the date
		// picker, open the picture chooser or submit the form.
		switch (arg0.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnAge:
			// Opens the picker on today's date, so the user must scroll back to a birth year.
			Calendar cal = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					datePickerListener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.btnPhoto:
			dialogChoosePicture = new DialogChoosePicture();
			dialogChoosePicture.showDialog(RegisterActivity.this);
			break;

		case R.id.btnRegister:
			String firstName = mEdtFirstName.getText().toString().trim();
			String userName = mEdtUserName.getText().toString().trim();
			String lastName = mEdtLastName.getText().toString().trim();
			String email = mEdtEmail.getText().toString().trim();
			String password = mEdtPassword.getText().toString().trim();
			String country = mSpnCountry.getSelectedItem().toString();
			String gender = mSpnGender.getSelectedItem().toString().trim();
			// Checks run in this order and stop at the first failure, so only one message is shown
			// per tap.
			if ((TextUtils.isEmpty(firstName))) {
				Toast.makeText(mContext, "Please enter first name",
						Toast.LENGTH_SHORT).show();
				return;
			} else if ((TextUtils.isEmpty(lastName))) {
				Toast.makeText(mContext, "Please enter last name",
						Toast.LENGTH_SHORT).show();
				return;
			} else if ((TextUtils.isEmpty(userName))) {
				Toast.makeText(mContext, "Please enter username",
						Toast.LENGTH_SHORT).show();
				return;
			} else if ((TextUtils.isEmpty(selectedDOB))) {
				Toast.makeText(mContext, "Please select valid date of birth",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!(intAge >= 18)) {
				Toast.makeText(mContext, "Please enter valid age",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext, "Please enter email",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!Validate.isValidEmail(email)) {
				Toast.makeText(mContext, "Please enter valid email address",
						Toast.LENGTH_SHORT).show();

				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(mContext, "Please enter password",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(country)) {
				Toast.makeText(mContext, "Please enter country",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(gender)) {
				Toast.makeText(mContext, "Please enter gender",
						Toast.LENGTH_SHORT).show();

				return;
			}
			// Neither box or only Male checked gives "Male"; both give "Both"; only Female gives
			// "Female".
			String intersedIn = "Male";
			if (mChkFemale.isChecked() && mChkMale.isChecked()) {
				intersedIn = "Both";

			} else if (mChkFemale.isChecked()) {
				intersedIn = "Female";
			}

			doSignUp(firstName, userName, "" + intAge, email, password,
					country, gender, selectedDOB, lastName, intersedIn);

			break;
		}
	}

	/**
	 * Builds the signup parameters in a fixed order and starts one of two tasks, both reporting to
	 * apiResponseListenerLogin.
	 */
	private void doSignUp(String name, String username, String age,
			String email, String password, String country, String gender,
			String dob, String lastName, String intresting_in) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_SIGNUP);
		BasicNameValuePair namePair = new BasicNameValuePair(
				Constants.PARAM_NAME, name);
		BasicNameValuePair nameusername = new BasicNameValuePair(
				Constants.PARAM_USERNAME, username);
		BasicNameValuePair nameLastName = new BasicNameValuePair(
				Constants.PARAM_LAST_NAME, lastName);
		// Sends the intAge field rather than the age argument; both hold the same number when
		// called from onClick.
		BasicNameValuePair ageNamePair = new BasicNameValuePair(
				Constants.PARAM_AGE, intAge + "");
		BasicNameValuePair dobNamePair = new BasicNameValuePair(
				Constants.PARAM_DOB, dob);
		BasicNameValuePair emailPair = new BasicNameValuePair(
				Constants.PARAM_EMAIL, email);
		BasicNameValuePair passwordPair = new BasicNameValuePair(
				Constants.PARAM_PASSWORD, password);
		BasicNameValuePair countryPair = new BasicNameValuePair(
				Constants.PARAM_COUNTRY, country);
		BasicNameValuePair genderPair = new BasicNameValuePair(
				Constants.PARAM_GENDER, gender);
		BasicNameValuePair personalityPair = new BasicNameValuePair(
				Constants.PARAM_PERSONALITY, "ESTj");
		BasicNameValuePair personal = new BasicNameValuePair(
				Constants.PARAM_DEFAULT_PER, "0");
		BasicNameValuePair intrestedIndPair = new BasicNameValuePair(
				Constants.PARAM_INTRESTED_IN, intresting_in);

		BasicNameValuePair deviceTypePair = new BasicNameValuePair(
				Constants.PARAM_DEVICE_TYPE, Constants.PARAM_DEVICE_TYPE_ANDROID);
		// Sends the registration id stored in AppSettings; any empty or missing value is passed as
		// it stands.
		BasicNameValuePair regIdPair = new BasicNameValuePair(
				Constants.PARAM_REG_ID, mAppSettings.getGCMRegId());
		param.add(commandPair);
		param.add(namePair);
		param.add(nameLastName);
		param.add(nameusername);
		param.add(ageNamePair);
		param.add(dobNamePair);
		param.add(emailPair);
		param.add(passwordPair);
		param.add(countryPair);
		param.add(genderPair);
		param.add(intrestedIndPair);
		param.add(deviceTypePair);
		param.add(regIdPair);

		if (mImgURI != null) {

			String imagePath = "";
			// A camera photo is uploaded from the capture file; a gallery pick is resolved to a
			// file path through the media store.
			if (isImageCapturedFromCamera)
				imagePath = AppSettings.getFileForImageCapture(mContext)
						.getPath();
			else {
				imagePath = getRealPathOfImageFromURI(mImgURI);
			}
			// If resolution yields null, the Uri's own path is used; an empty string is not
			// replaced.
			if (imagePath == null)
				imagePath = mImgURI.getPath();

			APICallTaskMultipleImageUpload task = new APICallTaskMultipleImageUpload(mContext,
					apiResponseListenerLogin, param, imagePath);
			task.execute();
		} else {
			APICallTask task = new APICallTask(mContext,
					apiResponseListenerLogin, param, true);
			task.execute();
		}

	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			try {
				JSONObject data = (JSONObject) profile;
				String myId = data.getString("MyID");
				mAppSettings.setCurrentUserIId(myId);

				if (!myId.equals("0")) {
					Toast.makeText(mContext, "Registration Successful!",
							Toast.LENGTH_SHORT).show();
					Intent intentSignIn = new Intent(mContext,
							DashboardActivity.class);
					startActivity(intentSignIn);
					// doLocationUpdate builds its request from mAppSettings.getCurrentUserId(), so
					// it runs only after the setter call above and only when the tracker reports a
					// fix.
					mGpsTracker = new GPSTracker(mContext);
					if (mGpsTracker.canGetLocation()) {
						doLocationUpdate(mGpsTracker.getLatitude() + "",
								mGpsTracker.getLongitude() + "");

					}

					// Finishes right after starting the dashboard, so Back from the dashboard
					// skips this screen.
					finish();
				} else
					Toast.makeText(mContext, "Registration Failed!",
							Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "Registration Failed!",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onError(String msg) {
			// A non-empty server message is shown as it is; otherwise a generic failure message is
			// shown.
			if (!TextUtils.isEmpty(msg))
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, "Registeration Failed!",
						Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Holds a decoded preview only while it is being rounded; it is set back to null once the
	 * button has its drawable.
	 */
	private Bitmap mProfilePictureBitmap = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so an earlier photo choice stays in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// picture taken with the camera
			case DialogChoosePicture.ACTION_IMAGE_CAPTURE:
				try {
					// Recycles a preview still held from an earlier pass before decoding the new
					// one.
					if (mProfilePictureBitmap != null)
						mProfilePictureBitmap.recycle();

					String fileName = AppSettings
							.getFileForImageCapture(mContext).getPath();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at roughly a third of the width and height, so a 3000x3000 photo
					// becomes about 1000x1000 in memory.
					options.inSampleSize = 3;
					mProfilePictureBitmap = BitmapFactory.decodeFile(fileName,
							options);
					// Set before the decode result is checked, so a null decode still keeps this
					// Uri while isImageCapturedFromCamera keeps its old value.
					mImgURI = Uri.fromFile(new File(fileName));

					Log.d("test", "Camera image setting");
					if (mProfilePictureBitmap != null) {

						// Rounds the preview through IOUtils with 200 as its size argument before
						// it is set as the button's left drawable.
						mProfilePictureBitmap = IOUtils.getRoundedRectBitmap(
								mContext, mProfilePictureBitmap, 200);
						mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
								new BitmapDrawable(mProfilePictureBitmap),
								null, null, null);
						isImageCapturedFromCamera = true;
						Log.d("test", "Camera image set");
					}
					mProfilePictureBitmap = null;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("test", "Camera image not set" + e.toString());
					mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(mProfilePictureBitmap), null,
							null, null);

				}
				break;

			// picture picked from the gallery
			case DialogChoosePicture.PICK_IMAGE:
				// The picked Uri is kept even if loading the bitmap fails, so that photo is still
				// uploaded at sign-up.
				mImgURI = data.getData();
				isImageCapturedFromCamera = false;
				try {
					// Loads the image at full size, unlike the camera path, which samples it down.
					mProfilePictureBitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), mImgURI);

				} catch (FileNotFoundException e) {
					mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(mProfilePictureBitmap), null,
							null, null);
				} catch (IOException e) {
					mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(mProfilePictureBitmap), null,
							null, null);

				} catch (Exception e) {
					mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(mProfilePictureBitmap), null,
							null, null);
				}
				if (mProfilePictureBitmap != null) {

					mProfilePictureBitmap = IOUtils.getRoundedRectBitmap(
							mContext, mProfilePictureBitmap, 200);
					mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(mProfilePictureBitmap), null,
							null, null);

				}
				mProfilePictureBitmap = null;
				break;

			}
		}
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns a file path for a content Uri by reading the MediaStore DATA column; it starts from
	 * "" and may also return null if that column is null.
	 */
	public String getRealPathOfImageFromURI(Uri contentUri) {
		String path = "";

		// On API 19 and above, picker Uris containing "/document/" carry a document ID rather than
		// a MediaStore path. A media one ("type:id") needs a second query; any other is queried
		// directly, like a plain content Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (contentUri.getPath().contains("/document/")
					&& DocumentsContract.getDocumentId(contentUri).contains(":")) {
				String wholeID = DocumentsContract.getDocumentId(contentUri);

				// Split at colon, use second item in the array
				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };

				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				String filePath = "";
				int columnIndex = cursor.getColumnIndex(column[0]);
				// Returns "" when no media row has that id.
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
				return filePath;
			} else {
				Cursor c = null;
				try {

					String[] proj = { MediaStore.Images.Media.DATA };

					c = mContext.getContentResolver().query(contentUri, proj,
							null, null, null);

					int pathIndex = c
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					// Reads the first row only; the Uri is expected to name a single image.
					c.moveToFirst();

					path = c.getString(pathIndex);

				} finally {

					if (c != null) {
						c.close();
					}

				}
				return path;
			}

		}

		// Query used below API 19, the same as the non-document branch above.
		Cursor c = null;
		try {

			String[] proj = { MediaStore.Images.Media.DATA };

			c = mContext.getContentResolver().query(contentUri, proj, null,
					null, null);

			int pathIndex = c
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			c.moveToFirst();

			path = c.getString(pathIndex);

		} finally {

			if (c != null) {
				c.close();
			}

		}
		return path;
	}
	/**
	 * Sends the stored user id with latitude and longitude, both passed as decimal strings built
	 * from the tracker's doubles.
	 */
	private void doLocationUpdate(String strlat, String strlon) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_UPDATE_POSITION);
		BasicNameValuePair idPair = new BasicNameValuePair(Constants.PARAM_ID,
				mAppSettings.getCurrentUserId());
		BasicNameValuePair latPair = new BasicNameValuePair(Constants.PARAM_LAT,
				strlat);
		BasicNameValuePair longPair = new BasicNameValuePair(
				Constants.PARAM_LONG, strlon);
		
		param.add(commandPair);
		param.add(idPair);
		param.add(longPair);
		param.add(latPair);
		
		
		APICallTask task = new APICallTask(mContext,
				apiResponseListenerUpdateLocation, param, false);
		task.execute();
	}

	/**
	 * Position updates are sent without waiting on the outcome: success and error both leave the
	 * screen as it is.
	 */
	APIResponseListener apiResponseListenerUpdateLocation = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {

			JSONObject data = (JSONObject) profile;
		}

		@Override
		public void onError(String msg) {

		}
	};
}

/*
 * Drives the sign-in screen: an email and password login, forgot-password and reset-password
 * dialogs, and a Facebook path. The Facebook path fetches the profile, asks the server whether
 * that email has an account, and then either signs straight in or shows a registration dialog
 * prefilled from the profile. Every server call is a list of name-value pairs led by a command
 * entry, sent through an APICallTask or its multi-image variant, and a listener field here
 * receives the JSON reply. The activity also listens for a location fix and stores it in
 * AppSettings; those stored coordinates go with the user-exists check and the Facebook
 * registration. A successful login stores the server's MyID, opens the next screen and finishes
 * this one.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.gcm.RegisterGCM;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APICallTaskMultipleImageUpload;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FireToast;
import com.brivovan.fiindme.utils.GPSTracker;
import com.brivovan.fiindme.utils.Validate;
import com.facebook.Session;
import com.grio.fbphotopicker.FBPhotoPickerActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the LocationListener passed to LocationManager in init, so
 * removeUpdates(this) in onLocationChanged and onDestroy cancels those same requests.
 */
public class LoginActivity extends Activity implements OnClickListener, LocationListener {

	private Context mContext;
	private EditText mEdtEmailId, mEdtPassword;
	private AppSettings mAppSettings;
	/**
	 * Created only after a successful login in updateLogin, to read a fresh position for the
	 * server update.
	 */
	private GPSTracker mGpsTracker;
	private LocationManager mLocationManager;
	/**
	 * Facebook profile from the last completed getProfile call. The registration dialog and the
	 * Facebook registration request read names, gender, birthday, location, email and picture from
	 * it, so it must be set before showFbUserInfoDialog runs.
	 */
	private Profile profile;

	// Facebook...
	private SimpleFacebook mSimpleFacebook;
	/**
	 * Created only when the Facebook button is tapped. The Facebook and user-exists callbacks
	 * dismiss it, so they rely on that click having run first.
	 */
	ProgressDialog mDialog;
	/**
	 * The cover-photo ImageView last tapped in the registration dialog. onActivityResult loads the
	 * picked photo into it and maps its id to a slot number.
	 */
	private ImageView imgSelectedFBPhoto;
	/**
	 * Slot 2 to 5 of the tapped cover image, set in onActivityResult and used as the fbPhoto key.
	 * It keeps its previous value if the view id matches none of the four.
	 */
	private int currentButtonIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// init may start HomeActivity and finish at once when a user id is already stored.
		init();
		// Runs the GCM registration task on every creation. The login requests later send whatever
		// registration id AppSettings holds at that time.
		new RegisterGCM(LoginActivity.this).execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both fields are blanked each time the screen returns to the foreground, so a user coming
		// back from another screen starts with empty credentials.
		mEdtEmailId.setText("");
		mEdtPassword.setText("");
		// mSimpleFacebook is first assigned here, so the Facebook button and onActivityResult
		// depend on onResume having run.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	/**
	 * Callbacks for the SimpleFacebook login. Failures dismiss the progress dialog. A successful
	 * login fetches the profile with the same fields and 300 by 300 square picture as the
	 * already-logged-in branch of onClick.
	 */
	OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.e("FB", "Fail" + reason);
			mDialog.dismiss();
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e("FB", "Exception" + throwable.getMessage());
			mDialog.dismiss();
		}

		@Override
		public void onThinking() {
			Log.e("FB", "thinking");
		}

		@Override
		public void onLogin() {
			Log.d("FB", "Login success");

			PictureAttributes pictureAttributes = Attributes
					.createPictureAttributes();
			pictureAttributes.setHeight(300);
			pictureAttributes.setWidth(300);
			pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

			Profile.Properties properties = new Profile.Properties.Builder()
					.add("id")
					.add("first_name")
					.add("last_name")
					.add("email")
					.add("birthday")
					.add("gender")
					.add("hometown")
					.add("location")
					.add("picture", pictureAttributes).build();

			mSimpleFacebook.getProfile(properties, onProfileListener);
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.e("FB", "no permissions:" + type.name());
		}

	};

	/**
	 * Handles the reply to checkUserExists. A Success value equal to the string False sends the
	 * user to the registration dialog. Any other value is taken as an existing account: its MyID
	 * is stored, HomeActivity opens and this screen finishes. An error also ends in the
	 * registration dialog, so a failed check never signs the user in.
	 */
	APIResponseListener apiResponseListenerUserExists = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {

			JSONObject obj = (JSONObject) profile;
			try {
				if (obj.getString("Success").equals(
						"False")) { // If User not exists then
									// Register
					registerFBUser(LoginActivity.this.profile);
				} else { // if user exists then log in
					String myId = obj.getString("MyID");
					mAppSettings.setCurrentUserIId(myId);
					mDialog.dismiss();
					Intent intentSignIn = new Intent(mContext,
							HomeActivity.class);
					startActivity(intentSignIn);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			registerFBUser(LoginActivity.this.profile);
		}
	};

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		mSimpleFacebook.onActivityResult(this, reqCode, resultCode, data);

		Log.d("FB", "onactivity result");

		switch (reqCode) {
		case Constants.SELECT_PHOTO:
			// A cancelled pick may bring no Intent or no photoUrl extra; in that case neither the
			// image nor fbPhoto changes.
			if (data != null) {
				String photoUrl = data.getStringExtra("photoUrl");
				if (photoUrl != null) {
					// The chosen photo is shown in the tapped slot, and its URL is stored under
					// slot 2 to 5. For example, a photo picked on imgCoverPhoto3 is stored under
					// key 3 and uploaded as slot 2. Picking again for the same slot replaces the
					// earlier URL, because the map key repeats.
					new AQuery(this).id(imgSelectedFBPhoto)
							.image(photoUrl);
					if (imgSelectedFBPhoto.getId() == R.id.imgCoverPhoto2) {
						currentButtonIndex = 2;
					} else if (imgSelectedFBPhoto.getId() == R.id.imgCoverPhoto3) {
						currentButtonIndex = 3;
					} else if (imgSelectedFBPhoto.getId() == R.id.imgCoverPhoto4) {
						currentButtonIndex = 4;
					} else if (imgSelectedFBPhoto.getId() == R.id.imgCoverPhoto5) {
						currentButtonIndex = 5;
					}
					fbPhoto.put(currentButtonIndex, photoUrl);
				}
			}
			break;

		default:
			Session.getActiveSession().onActivityResult(this, reqCode,
					resultCode, data);
			break;
		}

	}

	/**
	 * Opens the Facebook photo picker for one cover image. The tapped view is kept in
	 * imgSelectedFBPhoto so the result can be routed back to it. onActivityResult takes the slot
	 * from that view's id, not from the constructor argument.
	 */
	class FbPhotoChooserOnClick implements OnClickListener {

		public FbPhotoChooserOnClick(int index) {
		}

		@Override
		public void onClick(View v) {
			imgSelectedFBPhoto = (ImageView) v;
			Intent intent = new Intent(LoginActivity.this,
					FBPhotoPickerActivity.class);
			startActivityForResult(intent, Constants.SELECT_PHOTO);
		}
	}

	/**
	 * Maps cover slot 2 to 5 to the URL picked for it. Because it is a field, picks survive
	 * reopening the dialog within this activity; the upload reads it when Done is tapped.
	 */
	private HashMap<Integer, String> fbPhoto = new HashMap<Integer, String>();

	/**
	 * Builds the registration dialog from the stored Facebook profile and lets the user edit it.
	 * On Done it validates the fields and uploads the registration with the profile picture and
	 * any picked cover photos.
	 */
	private void showFbUserInfoDialog() {

		final Dialog dialogFbRegister = new Dialog(mContext);
		dialogFbRegister.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogFbRegister.setContentView(R.layout.dialog_fb_edit_profile);
		final EditText edtFname = (EditText) dialogFbRegister
				.findViewById(R.id.edtFirstName);
		edtFname.setText(profile.getFirstName());
		final EditText edtLname = (EditText) dialogFbRegister
				.findViewById(R.id.edtLastName);
		edtLname.setText(profile.getLastName());
		final Spinner spnGender = (Spinner) dialogFbRegister
				.findViewById(R.id.spnGender);
		final CheckBox chkMale = (CheckBox) dialogFbRegister
				.findViewById(R.id.chkMale);
		final CheckBox chkFemale = (CheckBox) dialogFbRegister
				.findViewById(R.id.chkFemale);
		final Spinner spnCountry = (Spinner) dialogFbRegister
				.findViewById(R.id.spnCountry);
		// The profile's gender chooses the spinner position and the opposite checkbox. A male
		// profile selects position 0 and ticks only the female box; any other value selects
		// position 1 and ticks only the male box. getGender must return a value here.
		if (profile.getGender().equalsIgnoreCase("male")) {
			spnGender.setSelection(0);
			chkMale.setChecked(false);
			chkFemale.setChecked(true);
		} else {
			spnGender.setSelection(1);
			chkMale.setChecked(true);
			chkFemale.setChecked(false);
		}
		final Button btnDOB = (Button) dialogFbRegister
				.findViewById(R.id.btnSelectDOB);
		// Facebook supplies the birthday as month/day/year, and it is shown as day/month/year, the
		// form the Done handler splits. For example, 03/05/1990 becomes 05/03/1990. An unparsable
		// value leaves the button text unchanged.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		try {
			Date date = dateFormat.parse(profile.getBirthday());
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
			btnDOB.setText(dateFormat1.format(date));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		final EditText edtUsername = (EditText) dialogFbRegister
				.findViewById(R.id.edtUserName);
		final EditText edtCity = (EditText) dialogFbRegister
				.findViewById(R.id.edtCity);
		// Only a location name that contains a comma fills the city, using the text before the
		// first comma. A name without a comma clears the field, and a missing location leaves it
		// untouched.
		if (profile.getLocation() != null
				&& profile.getLocation().getName() != null) {
			if (profile.getLocation().getName().contains(",")) {

				Log.d("test",
						profile.getLocation() + ":"
								+ profile.getLocation().getName());
				edtCity.setText(profile.getLocation().getName().split(",")[0]);
				// The full location name is geocoded to at most one result, and that result's
				// country name is looked up in the countries array to pick the spinner entry. A
				// Geocoder IOException is logged and leaves the spinner as it was.
				Geocoder geocoder = new Geocoder(mContext);
				try {
					List<Address> locations = geocoder.getFromLocationName(
							profile.getLocation().getName(), 1);
					if (locations.size() > 0) {
						ArrayList<String> country = new ArrayList<String>(
								Arrays.asList(getResources()
										.getStringArray(R.array.countries)));
						spnCountry.setSelection(country.indexOf(locations
								.get(0).getCountryName()));
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				edtCity.setText("");
			}
		}
		// Slot 1 shows the Facebook profile picture, which is later uploaded from AQuery's cache
		// as upload slot 0.
		new AQuery(mContext)
				.id(dialogFbRegister.findViewById(R.id.imgCoverPhoto1))
				.image(profile.getPicture());

		// The date picker opens on today's date each time.
		final Calendar calendar = Calendar.getInstance();
		btnDOB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						mContext, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Only dates giving an age above 17 are written to the button, as
								// day/month/year without zero padding. DatePicker months start at
								// 0, hence the plus one. A younger date leaves the earlier value
								// in place.
								if (Validate.ageInYears(year, monthOfYear, dayOfMonth) > 17) {
									btnDOB.setText(dayOfMonth + "/"
											+ (monthOfYear + 1) + "/" + year);
								} else {
									Toast.makeText(mContext,
											"Please select DOB greater than 18",
											Toast.LENGTH_SHORT).show();
								}

							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		View imgCoverPhoto = dialogFbRegister
				.findViewById(R.id.imgCoverPhoto2);
		imgCoverPhoto.setOnClickListener(new FbPhotoChooserOnClick(2));

		imgCoverPhoto = dialogFbRegister
				.findViewById(R.id.imgCoverPhoto3);
		imgCoverPhoto.setOnClickListener(new FbPhotoChooserOnClick(3));

		imgCoverPhoto = dialogFbRegister
				.findViewById(R.id.imgCoverPhoto4);
		imgCoverPhoto.setOnClickListener(new FbPhotoChooserOnClick(4));

		imgCoverPhoto = dialogFbRegister
				.findViewById(R.id.imgCoverPhoto5);
		imgCoverPhoto.setOnClickListener(new FbPhotoChooserOnClick(5));

		View btnDone = dialogFbRegister.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in order, and only the first missing one is reported. The
				// text Select DOB counts as no date chosen.
				String fname = edtFname.getText().toString().trim();
				String lname = edtLname.getText().toString().trim();
				String city = edtCity.getText().toString().trim();
				String username = edtUsername.getText().toString().trim();
				String dob = btnDOB.getText().toString().trim();
				String country = spnCountry.getSelectedItem().toString()
						.trim();

				if (TextUtils.isEmpty(fname)) {
					FireToast.makeToast(mContext, "Please enter first name.");
				} else if (TextUtils.isEmpty(lname)) {
					FireToast.makeToast(mContext, "Please enter last name.");
				} else if (TextUtils.isEmpty(username)) {
					FireToast.makeToast(mContext, "Please enter user name.");

				} else if (TextUtils.isEmpty(city)) {
					FireToast.makeToast(mContext, "Please enter city.");
				} else if (TextUtils.isEmpty(dob) || dob.equals("Select DOB")) {
					FireToast.makeToast(mContext,
							"Please select date of birth.");
				} else if (TextUtils.isEmpty(country)) {
					FireToast.makeToast(mContext, "Please select country.");
				} else {
					// The shown date splits into day, month and year, and the month is lowered by
					// one to match the zero-based month the picker callback passes. For
					// 05/03/1990, ageInYears gets 1990, 2 and 5. The split works with or without
					// zero padding.
					String[] dayMonthYear = dob.split("/");
					int age = Validate.ageInYears(Integer.parseInt(dayMonthYear[2]),
							Integer.parseInt(dayMonthYear[1]) - 1, Integer.parseInt(dayMonthYear[0]));
					// Age is checked again here because the birthday may come straight from
					// Facebook without passing through the picker.
					if (age >= 18) {
						// The server gets the date as year-month-day, so 05/03/1990 is sent as
						// 1990-03-05. If parsing fails, the day/month/year text is sent unchanged.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy");
						try {
							Date date = dateFormat.parse(dob);
							SimpleDateFormat dateFormat1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							dob = dateFormat1.format(date);

						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Both boxes give Both and only the male box gives Male. The female box
						// alone, or neither box, gives Female.
						String interestedIn = "Female";
						if (chkMale.isChecked() && chkFemale.isChecked()) {
							interestedIn = "Both";
						} else if (chkMale.isChecked()) {
							interestedIn = "Male";
						} else {
							interestedIn = "Female";
						}

						// The request uses the Facebook login command. It carries the edited
						// fields, the email from the Facebook profile, the stored coordinates, the
						// device type and the stored GCM registration id.
						ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
						NameValuePair command = new BasicNameValuePair(
								Constants.PARAM_COMMAND,
								Constants.COMMAND_FB_LOGIN);
						NameValuePair commandFname = new BasicNameValuePair(
								Constants.PARAM_NAME, fname);
						NameValuePair commandLname = new BasicNameValuePair(
								Constants.PARAM_LAST_NAME, lname);
						NameValuePair commandCity = new BasicNameValuePair(
								"City", city);
						NameValuePair commandContry = new BasicNameValuePair(
								Constants.PARAM_COUNTRY, country);
						NameValuePair commandUsername = new BasicNameValuePair(
								Constants.PARAM_USERNAME, username);
						NameValuePair commandAge = new BasicNameValuePair(
								Constants.PARAM_AGE, String.valueOf(age));
						NameValuePair commandGender = new BasicNameValuePair(
								Constants.PARAM_GENDER, spnGender
										.getSelectedItem().toString());
						NameValuePair commandDOB = new BasicNameValuePair(
								Constants.PARAM_DOB, dob);
						NameValuePair commandEamil = new BasicNameValuePair(
								Constants.PARAM_EMAIL, profile.getEmail());
						NameValuePair commandInterestedin = new BasicNameValuePair(
								Constants.PARAM_INTRESTED_IN, interestedIn);
						NameValuePair commandLat = new BasicNameValuePair(
								Constants.PARAM_LAT,
								String.valueOf(mAppSettings.getCurrentUserLat()));
						NameValuePair commandLong = new BasicNameValuePair(
								Constants.PARAM_LONG,
								String.valueOf(mAppSettings.getCurrentUserLon()));
						NameValuePair commandRegType = new BasicNameValuePair(
								Constants.PARAM_DEVICE_TYPE,
								Constants.PARAM_DEVICE_TYPE_ANDROID);
						NameValuePair commandRegId = new BasicNameValuePair(
								Constants.PARAM_REG_ID,
								mAppSettings.getGCMRegId());

						param.add(command);
						param.add(commandFname);
						param.add(commandLname);
						param.add(commandUsername);
						param.add(commandContry);
						param.add(commandAge);
						param.add(commandCity);
						param.add(commandGender);
						param.add(commandDOB);
						param.add(commandAge);
						param.add(commandLat);
						param.add(commandLong);
						param.add(commandEamil);
						param.add(commandInterestedin);
						param.add(commandRegType);
						param.add(commandRegId);

						// Upload slot 0 holds the profile picture and slots 1 to 4 hold cover
						// photos. Each is a path to the file AQuery cached when it displayed the
						// image, so a URL not yet in the cache is left out.
						HashMap<Integer, String> paramCoverPhoto = new HashMap<Integer, String>();
						File file;

						if (profile.getPicture() != null) {
							file = new AQuery(mContext)
									.getCachedFile(profile.getPicture());
							if (file != null)
								paramCoverPhoto.put(0, file.getPath()); // cover
																		// photo
						}
						// Keys are copied to an array so the loop can index them. Each key is
						// lowered by one, so picks on slots 2 to 5 land in upload slots 1 to 4.
						Integer[] arrInt = fbPhoto.keySet().toArray(
								new Integer[fbPhoto.keySet().size()]);
						for (int e = 0; e < fbPhoto.size(); e++) {

							file = new AQuery(mContext)
									.getCachedFile(fbPhoto.get(arrInt[e]));
							if (file != null)
								paramCoverPhoto.put(arrInt[e] - 1, file.getPath()); // cover
																				// photo
						}

						// The reply goes to apiResponseListenerFbLogin, which signs in the same
						// way as the password login. The dialog stays open while the upload runs.
						APICallTaskMultipleImageUpload mApiTask = new APICallTaskMultipleImageUpload(
								mContext, apiResponseListenerFbLogin, param,
								null, paramCoverPhoto, null);
						mApiTask.execute();

					} else {
						FireToast.makeToast(mContext,
								"User having age greater than 18 are allowed.");
					}

				}
			}
		});

		dialogFbRegister.show();
	}

	/**
	 * Handles the reply to the Facebook registration upload. Success is treated like a password
	 * login; otherwise the server's message is shown.
	 */
	APIResponseListener apiResponseListenerFbLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {

			updateLogin(profile);
		}

		@Override
		public void onError(String message) {
			FireToast.makeToast(mContext, message);
		}
	};

	/**
	 * Hides the progress dialog before opening the registration form. The form reads the profile
	 * field, not the argument.
	 */
	private void registerFBUser(Profile response) {
		mDialog.dismiss();
		showFbUserInfoDialog();
	}

	/**
	 * Loads settings and the login fields, then starts location requests so that a position can be
	 * stored before any Facebook request reads it.
	 */
	private void init() {
		mAppSettings = new AppSettings(mContext);

		mEdtEmailId = (EditText) findViewById(R.id.edtEmail);
		mEdtPassword = (EditText) findViewById(R.id.edtPassword);
		// A stored user id means a session already exists, so HomeActivity opens and this activity
		// finishes. finish() does not return early, so the location setup below still runs.
		if (mAppSettings.getCurrentUserId() != null) {
			Intent intentSignIn = new Intent(mContext, HomeActivity.class);
			startActivity(intentSignIn);
			finish();
		}

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Updates are requested with no minimum time or distance, and onLocationChanged cancels
		// them after the first fix.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, this);
		// When the network provider is off, GPS is requested as well.
		if (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} else {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, this);
		}

		// The last network fix, if there is one, is stored at once, so a value exists even before
		// the first update arrives.
		Location location = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			mAppSettings.setCurrentUserLocation(location.getLatitude() + "",
					location.getLongitude() + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFacebook:
			// Created before either Facebook branch so that every later callback in the chain can
			// dismiss it. Neither back nor a touch outside can cancel it.
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.show();
			mDialog.setContentView(R.layout.custom_progress_dailog);
			mDialog.setCanceledOnTouchOutside(false);
			// Without a session, the login listener fetches the profile once login succeeds. With
			// a session, the same profile request is made directly.
			if (!mSimpleFacebook.isLogin()) {
				mSimpleFacebook.login(loginListener);
			} else {
				PictureAttributes pictureAttributes = Attributes
						.createPictureAttributes();
				pictureAttributes.setHeight(300);
				pictureAttributes.setWidth(300);
				pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

				Profile.Properties properties = new Profile.Properties.Builder()
						.add("id")
						.add("first_name")
						.add("last_name")
						.add("email")
						.add("birthday")
						.add("gender")
						.add("hometown")
						.add("location")
						.add("picture", pictureAttributes)
						.build();

				mSimpleFacebook.getProfile(properties, onProfileListener);
			}
			break;

		case R.id.btnForgotPassword:
			forgotPassword();
			break;

		case R.id.btnResetPassword:
			resetPassword();
			break;

		case R.id.btnSignIn:
			// Email and password are trimmed, so surrounding spaces are never sent; only emptiness
			// is checked here.
			String email = mEdtEmailId.getText().toString().trim();
			String password = mEdtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext, "Please enter email id",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(mContext, "Please enter password",
						Toast.LENGTH_SHORT).show();
			} else {
				doLogin(email, password);
			}
			break;

		case R.id.btnSignUp:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a dialog asking for the old password and the new one twice. The request is sent only
	 * when the old password is not empty and both new entries match, and two empty new entries
	 * pass that check. The dialog closes after the tap whether or not a request was sent.
	 */
	private void resetPassword() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Reset Password");
		dialog.setContentView(R.layout.dialog_reset_password);
		dialog.setCancelable(true);
		dialog.show();
		Button btnSend = (Button) dialog.findViewById(R.id.btnReset);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText edtOldPass = (EditText) dialog
						.findViewById(R.id.edtPasswordOld);
				EditText edtNewPass = (EditText) dialog
						.findViewById(R.id.edtPasswordNew);
				EditText edltNewConfPass = (EditText) dialog
						.findViewById(R.id.edtPasswordNewConfirm);

				String oldPass = edtOldPass.getText().toString().trim();
				String newPass = edtNewPass.getText().toString().trim();
				String newConf = edltNewConfPass.getText().toString().trim();

				if (TextUtils.isEmpty(oldPass)
						|| (!newPass.equals(newConf))) {
					Toast.makeText(mContext, "Please enter valid password",
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					NameValuePair command = new BasicNameValuePair(
							Constants.PARAM_COMMAND,
							Constants.COMMAND_RESET_PASSWORD);
					NameValuePair oldPassword = new BasicNameValuePair(
							Constants.PARAM_PASSWORD, oldPass);
					NameValuePair newPassword = new BasicNameValuePair(
							Constants.PARAM_PASSWORD_NEW, newPass);

					param.add(command);
					param.add(oldPassword);
					param.add(newPassword);

					APICallTask mApiTask = new APICallTask(mContext,
							"Reset password...",
							apiResponseListenerResetPassword, param, true);
					mApiTask.execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks for an email and sends the forgot-password command with it. The only check is that the
	 * field is not empty, and the dialog closes after the tap either way.
	 */
	private void forgotPassword() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Forgot Password");
		dialog.setContentView(R.layout.dialog_forgot_password);
		dialog.setCancelable(true);
		dialog.show();
		Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText edtEmail = (EditText) dialog
						.findViewById(R.id.edtForgotPassword);
				String emailId = edtEmail.getText().toString().trim();
				if (TextUtils.isEmpty(emailId)) {
					Toast.makeText(mContext, "Please enter valid email id",
							Toast.LENGTH_SHORT).show();
				} else {

					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					NameValuePair command = new BasicNameValuePair(
							Constants.PARAM_COMMAND,
							Constants.COMMAND_FORGOT_PASSWORD);
					NameValuePair email = new BasicNameValuePair(
							Constants.PARAM_email, emailId);

					param.add(command);
					param.add(email);

					APICallTask mApiTask = new APICallTask(mContext,
							"Sending email...",
							apiResponseListenerForgotPassword, param, true);
					mApiTask.execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Receives the Facebook profile, keeps it in the profile field for the registration dialog,
	 * and asks the server whether its email has an account. Failures only log and hide the
	 * progress dialog.
	 */
	OnProfileListener onProfileListener = new OnProfileListener() {

		@Override
		public void onComplete(Profile response) {
			super.onComplete(response);
			Log.d("FB", "Profile :" + response.getFirstName());

			profile = response;

			checkUserExists(response.getEmail());
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e("FB", "Profile error " + throwable.getMessage());
			mDialog.dismiss();
		}

		@Override
		public void onFail(String reason) {
			Log.e("FB", "Profile fail " + reason);
			mDialog.dismiss();
		}

		@Override
		public void onThinking() {
			Log.e("FB", "Profile thinking");
		}
	};

	/**
	 * Shows a fixed success message. On error it shows the server's message when there is one, and
	 * a generic failure text otherwise.
	 */
	APIResponseListener apiResponseListenerForgotPassword = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			Toast.makeText(mContext, "Email send successfully",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Forgot password Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Same pattern as the forgot-password listener, with reset wording.
	 */
	APIResponseListener apiResponseListenerResetPassword = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			Toast.makeText(mContext, "Reset successfully.", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Reset failed.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Handles the reply to the password login. Success goes through updateLogin; errors show the
	 * server's message or a fallback text.
	 */
	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			updateLogin(profile);
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Login Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the Facebook email with the stored coordinates, device type and GCM registration id.
	 * The Facebook progress dialog is still showing during this request; the reply listener either
	 * dismisses it or hands over to registerFBUser.
	 */
	private void checkUserExists(String email) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair command = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_CHECK_USER_EXISTS);
		NameValuePair commandEmail = new BasicNameValuePair(
				Constants.PARAM_EMAIL, email);
		NameValuePair commandLat = new BasicNameValuePair(Constants.PARAM_LAT,
				mAppSettings.getCurrentUserLat() + "");
		NameValuePair commandLong = new BasicNameValuePair(Constants.PARAM_LONG,
				mAppSettings.getCurrentUserLon() + "");
		NameValuePair commandRegType = new BasicNameValuePair(
				Constants.PARAM_DEVICE_TYPE, Constants.PARAM_DEVICE_TYPE_ANDROID);
		NameValuePair commandRegId = new BasicNameValuePair(
				Constants.PARAM_REG_ID, mAppSettings.getGCMRegId());

		param.add(command);
		param.add(commandEmail);
		param.add(commandLat);
		param.add(commandLong);
		param.add(commandRegType);
		param.add(commandRegId);

		APICallTask mApiTask = new APICallTask(mContext,
				"Check user exists...", apiResponseListenerUserExists, param,
				false);
		mApiTask.execute();
	}

	/**
	 * Sends the login command with email, password, device type and GCM registration id, and
	 * apiResponseListenerLogin handles the reply.
	 */
	private void doLogin(String email, String passw) {

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair command = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_LOGIN);
		NameValuePair emailId = new BasicNameValuePair(Constants.PARAM_EMAIL,
				email);
		NameValuePair pass = new BasicNameValuePair(Constants.PARAM_PASSWORD,
				passw);
		NameValuePair commandRegType = new BasicNameValuePair(
				Constants.PARAM_DEVICE_TYPE, Constants.PARAM_DEVICE_TYPE_ANDROID);
		NameValuePair commandRegId = new BasicNameValuePair(
				Constants.PARAM_REG_ID, mAppSettings.getGCMRegId());

		param.add(command);
		param.add(emailId);
		param.add(pass);
		param.add(commandRegType);
		param.add(commandRegId);

		APICallTask mApiTask = new APICallTask(mContext, "Sending...",
				apiResponseListenerLogin, param, true);
		mApiTask.execute();
	}

	/**
	 * Stores the MyID from the reply. It opens DashboardActivity when first_login is the string 0
	 * and HomeActivity for any other value. Before finishing, it reads a position from GPSTracker
	 * and reports it to the server if one is available. A reply missing either key throws
	 * JSONException, which is only logged.
	 */
	private void updateLogin(Object profile) {
		try {
			JSONObject data = (JSONObject) profile;

			String myId = data.getString("MyID");
			mAppSettings.setCurrentUserIId(myId);
			if (data.getString("first_login").equals("0")) {
				Intent intentSignIn = new Intent(mContext,
						DashboardActivity.class);
				startActivity(intentSignIn);
			} else {
				Intent intentSignIn = new Intent(mContext, HomeActivity.class);
				startActivity(intentSignIn);
			}
			mGpsTracker = new GPSTracker(mContext);
			if (mGpsTracker.canGetLocation()) {
				double latitude = mGpsTracker.getLatitude();
				double longitude = mGpsTracker.getLongitude();
				doLocationUpdate(latitude + "", longitude + "");
			}
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the update-position command with the user id from AppSettings and the given
	 * coordinates as strings. The reply listener does nothing with the result.
	 */
	private void doLocationUpdate(String strlat, String strlon) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair command = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_UPDATE_POSITION);
		NameValuePair myId = new BasicNameValuePair(Constants.PARAM_ID,
				mAppSettings.getCurrentUserId());
		NameValuePair strLat = new BasicNameValuePair(Constants.PARAM_LAT,
				strlat);
		NameValuePair strLong = new BasicNameValuePair(Constants.PARAM_LONG,
				strlon);

		param.add(command);
		param.add(myId);
		param.add(strLong);
		param.add(strLat);

		APICallTask mApiTask = new APICallTask(mContext,
				apiResponseListenerUpdateLocation, param, false);
		mApiTask.execute();
	}

	APIResponseListener apiResponseListenerUpdateLocation = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			JSONObject object = (JSONObject) profile;
		}

		@Override
		public void onError(String message) {
		}
	};

	/**
	 * Cancels all updates at the first fix, so the listener takes one position per request, and
	 * stores it in AppSettings as strings.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLocationManager.removeUpdates(this);
		mAppSettings.setCurrentUserLocation(location.getLatitude() + "",
				location.getLongitude() + "");
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationManager.removeUpdates(this);

		if (mAppSettings.getCurrentUserId() == null) {
			sendBroadcast(new Intent("finish"));
		}

	}
}

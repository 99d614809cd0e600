/*
 * Lets the signed-in user edit their profile: text fields, spinners, match settings, up to five
 * profile and five cover pictures, and one short video. On create it asks the server for the
 * user's own profile, unless saved state says it already arrived. setUserProfile fills the form
 * and draws the server pictures. Pictures picked or shot but not yet sent are kept as local paths
 * in AppSettings under per-slot keys, and loadUnUploadedPics draws them. A slot tap records the
 * slot's key and view and opens a source dialog, and onActivityResult stores the new path under
 * that key. Done checks passwords and sends the fields, pending files and a list of removed slots
 * in one upload; on success it clears the pending paths and closes.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APICallTaskMultipleImageUpload;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.FireToast;
import com.brivovan.fiindme.utils.IOUtils;
import com.brivovan.fiindme.utils.RangeSeekBar;
import com.brivovan.fiindme.utils.Validate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the DOB button and for the views handled in onClick, and as the
 * listener of the match percentage seek bar.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private Context mContext;
	// Empty until the profile arrives, so before that (or after a failed request) no slot has a
	// server picture.
	private Member userDetails = new Member();
	/**
	 * Set true only by setUserProfile. It is saved and restored across recreation, so onCreate
	 * skips a second profile request once the data has arrived.
	 */
	private boolean isProfileLoaded = false;
	/**
	 * Set for each tap in onClick and read by the source dialogs to decide whether the remove
	 * option is offered.
	 */
	private boolean isSlotEmpty = false;
	/**
	 * Image view of the slot tapped last; the dialog's remove option and onActivityResult draw
	 * into it. After recreation it is looked up again from currentImageId.
	 */
	private ImageView mProfileImg;

	/**
	 * Corner radius passed for server cover pictures and for newly picked ones. init first
	 * estimates it from the screen width, then replaces it with the measured width of the first
	 * cover view.
	 */
	private int radiusImageCover;

	private EditText mEdtFirstName, mEdtLastName, mEdtAddress, mEdtPersonalInfo, mEdtAge, mEdtCity, mEdtUserName,
			mEdtPassword, mEdtOldPassword, mEdtConfirmPassword;
	/**
	 * Last picture decoded from the gallery or the camera, replaced by its rounded copy before it
	 * is shown.
	 */
	private Bitmap mProfilePictureBitmap;
	private ImageView imgVideo;

	private File mediaFile;

	/**
	 * Uri returned by the last gallery pick, whether image or video.
	 */
	private Uri mImgURI;

	private Spinner mSpnCountry, mSpnZodiac;
	private Spinner spnGender;
	private TextView mTxtDefaultPercentage, mTxtAgeMatch;
	private SeekBar skBrPercentage;
	/**
	 * Holds the per-slot pending picture paths, the pending video path, the help flag and the
	 * current user id.
	 */
	private AppSettings mAppSettings;

	/**
	 * Request codes that onActivityResult switches on; each launcher passes its own code.
	 */
	private static final int PICK_IMAGE = 10;

	private static final int PICK_VIDEO = 13;
	private RangeSeekBar<Integer> mAgeMatchSeekBar;

	private static final int ACTION_IMAGE_CAPTURE = 11;
	private static final int ACTION_VIDEO_CAPTURE = 12;

	/**
	 * Content Uri of the file the camera wrote, found in MediaStore or inserted there.
	 */
	private Uri mSelectedImageUri;
	/**
	 * Start date for the DOB picker. init sets it to today, and setUserProfile replaces it with
	 * the stored DOB; month is zero-based, as DatePickerDialog expects.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	private CheckBox mChkIntrestedInMale, mChkIntrestedInFemale;
	/**
	 * View id of the tapped slot. It is saved in the instance state so the slot view can be found
	 * again after recreation.
	 */
	private int currentImageId;
	private Button mBtnDOB;
	/**
	 * DOB as yyyy-MM-dd, set by the picker or from the loaded profile. It stays null when neither
	 * happened, and editProfile then sends no DOB.
	 */
	private String mSelectedDate;

	/**
	 * AppSettings key of the tapped picture slot. Gallery and camera results are stored under it
	 * and the camera output file is named from it, so it must not change between the tap and the
	 * result.
	 */
	private String mCurrentViewKey;

	/**
	 * Closes this screen when any component sends the "finish" action. It is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// init passes mContext to AppSettings and RangeSeekBar, so it must be assigned first.
		mContext = this;
		init();

		// mAppSettings exists only after init, so this check must come after it.
		if (mAppSettings.getEditProfileHelpRead())
			findViewById(R.id.imgEditHelp).setVisibility(View.GONE);

		// A recreated activity whose profile had already arrived keeps its restored data instead
		// of asking the server again.
		if (savedInstanceState != null)
			isProfileLoaded = savedInstanceState.getBoolean("profileLoaded");
		if (!isProfileLoaded)
			loadProfile();

		registerReceiver(finishReceiver, new IntentFilter("finish"));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws, so both calls must stay in step.
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the tapped image view and its key after the activity was recreated, so that
		// onActivityResult can still update the right view.
		mProfileImg = (ImageView) findViewById(savedInstanceState.getInt("image_id"));
		mCurrentViewKey = savedInstanceState.getString("currentview_key");
		isProfileLoaded = savedInstanceState.getBoolean("profileLoaded");
		// The restored member replaces the empty default, so cover taps after recreation still see
		// which slots have server pictures.
		userDetails = (Member) savedInstanceState.getSerializable("user_details");

		// Before the profile has arrived the saved member is the empty one, so only the pending local
		// pictures are drawn here.
		loadUnUploadedPics();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved, as the view object itself does not survive recreation.
		outState.putInt("image_id", currentImageId);
		outState.putString("currentview_key", mCurrentViewKey);
		outState.putBoolean("profileLoaded", isProfileLoaded);
		outState.putSerializable("user_details", userDetails);
	}

	private void init() {

		// The display width is in pixels; for a 1080 pixel screen the radius below is 1080 / 5 -
		// 10 = 206 until the measured width replaces it.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// In Edit profile activity we are showing cover pictures on 5 image views exactly at center on one line, so
		// below code determines image view radius of cover image.
		radiusImageCover = (screenWidth / 5) - 10;

		mEdtFirstName = (EditText) findViewById(R.id.edtFirstName);
		mEdtLastName = (EditText) findViewById(R.id.edtLastName);
		mEdtUserName = (EditText) findViewById(R.id.edtUserName);
		mEdtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
		mEdtPassword = (EditText) findViewById(R.id.edtNewPassword);
		mEdtConfirmPassword = (EditText) findViewById(R.id.edtConfPassword);
		mSpnCountry = (Spinner) findViewById(R.id.spnCountry);

		mEdtAge = (EditText) findViewById(R.id.edtAge);
		mSpnZodiac = (Spinner) findViewById(R.id.spnZodiac);
		// setUserProfile picks the zodiac entry by its index in this same array, so the adapter
		// and that lookup must use one array.
		mSpnZodiac.setAdapter(new ArrayAdapter(this, R.layout.textview_spinner, getResources().getStringArray(
				R.array.zodiac)));

		mEdtAddress = (EditText) findViewById(R.id.edtAddress);
		mEdtCity = (EditText) findViewById(R.id.edtCity);
		mEdtPersonalInfo = (EditText) findViewById(R.id.edtPersonalInfo);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);

		spnGender = (Spinner) findViewById(R.id.spnGender);
		// setUserProfile selects index 0 for Male and index 1 for anything else, so the order of
		// this array matters.
		spnGender.setAdapter(new ArrayAdapter(this, R.layout.textview_spinner, getResources().getStringArray(
				R.array.gender)));
		mTxtDefaultPercentage = (TextView) findViewById(R.id.txtDefaultPercentage);
		mTxtAgeMatch = (TextView) findViewById(R.id.txtAgeMatch);

		skBrPercentage = (SeekBar) findViewById(R.id.skbrPercentage);
		skBrPercentage.setOnSeekBarChangeListener(this);

		mChkIntrestedInMale = (CheckBox) findViewById(R.id.chkMale);
		mChkIntrestedInFemale = (CheckBox) findViewById(R.id.chkFemale);

		mBtnDOB = (Button) findViewById(R.id.btnSelectDOB);

		mAppSettings = new AppSettings(mContext);
		// Today's date is the picker's start until a loaded DOB replaces it.
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

		mBtnDOB.setOnClickListener(this);

		// Create the seek bar programmatically and add it to the layout:
		mAgeMatchSeekBar = new RangeSeekBar<Integer>(18, 99, mContext);

		// Allowed ages are 18 to 99, and editProfile sends the chosen ends as "min,max". The bar's
		// height is 30 pixels, not density-independent units.
		mAgeMatchSeekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));

		mAgeMatchSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// handle changed range values
				Log.i("test", "User selected new range values : MIN=" + minValue + ", MAX=" + maxValue);
				// Updates the label on every drag, before anything is sent.
				mTxtAgeMatch.setText("Age Matches :" + minValue + " - " + maxValue + " Years");
			}
		});

		// add RangeSeekBar to pre-defined layout
		ViewGroup layout = (ViewGroup) findViewById(R.id.seekBarSizeRange);
		layout.addView(mAgeMatchSeekBar);

		// Once the layout is done, use the real width of the cover image view as the corner radius.
		ViewTreeObserver observer = findViewById(R.id.imgCoverPhoto1).getViewTreeObserver();
		// The listener stays registered, so the radius follows every later layout pass as well.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				radiusImageCover = findViewById(R.id.imgCoverPhoto1).getWidth();
			}

		});
	}

	/**
	 * Used to load images not uploaded and stored to sharedpreference yet so images will no get lost after completing
	 * image upload operation onCreate of activity.
	 */
	private void loadUnUploadedPics() throws OutOfMemoryError {
		// Local files still waiting for upload are drawn first, with a fixed radius of 100. The
		// server pictures are requested after them with radiusImageCover, only for cover slots with
		// no local file waiting. Only cover slots are read from local storage here.
		String image;

		// An empty stored path means that no local file is waiting in that slot.
		image = mAppSettings.getImage(AppSettings.mKeyCoverPic1);
		if (!TextUtils.isEmpty(image))
			FileUtils.setRoundedImageFileForUrl(mContext, image, findViewById(R.id.imgCoverPhoto1), null, 100);

		image = mAppSettings.getImage(AppSettings.mKeyCoverPic2);
		if (!TextUtils.isEmpty(image))
			FileUtils.setRoundedImageFileForUrl(mContext, image, findViewById(R.id.imgCoverPhoto2), null, 100);

		image = mAppSettings.getImage(AppSettings.mKeyCoverPic3);
		if (!TextUtils.isEmpty(image))
			FileUtils.setRoundedImageFileForUrl(mContext, image, findViewById(R.id.imgCoverPhoto3), null, 100);

		image = mAppSettings.getImage(AppSettings.mKeyCoverPic4);
		if (!TextUtils.isEmpty(image))
			FileUtils.setRoundedImageFileForUrl(mContext, image, findViewById(R.id.imgCoverPhoto4), null, 100);

		image = mAppSettings.getImage(AppSettings.mKeyCoverPic5);
		if (!TextUtils.isEmpty(image))
			FileUtils.setRoundedImageFileForUrl(mContext, image, findViewById(R.id.imgCoverPhoto5), null, 100);

		// Images already on the server are loaded by their full URLs.
		if (!TextUtils.isEmpty(userDetails.getProfilePic())) {
			// The profile picture uses a radius of 100, while the cover pictures below use
			// radiusImageCover.
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getProfilePic(), Constants.folder_profile,
					findViewById(R.id.imgProfilePhoto1), null, 100);
		}
		// A server cover picture is drawn only when no local file waits in that slot, so a freshly
		// chosen picture is not painted over. Server field getCoverPic maps to slot 1,
		// getCoverPic1 to slot 2, and so on up to getCoverPic4 for slot 5.
		if (!TextUtils.isEmpty(userDetails.getCoverPic()) && TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic1))) {
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getCoverPic(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto1), null, radiusImageCover);
		}
		if (!TextUtils.isEmpty(userDetails.getCoverPic1()) && TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic2))) {
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getCoverPic1(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto2), null, radiusImageCover);
		}
		if (!TextUtils.isEmpty(userDetails.getCoverPic2()) && TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic3)))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getCoverPic2(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto3), null, radiusImageCover);
		if (!TextUtils.isEmpty(userDetails.getCoverPic3()) && TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic4)))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getCoverPic3(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto4), null, radiusImageCover);
		if (!TextUtils.isEmpty(userDetails.getCoverPic4()) && TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic5)))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + userDetails.getCoverPic4(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto5), null, radiusImageCover);

		if (!TextUtils.isEmpty(userDetails.getProfileVideo())) {
			// The thumbnail is built from the remote URL; when that gives null, the play icon is
			// shown instead.
			Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(Constants.FILE_BASE_URL + userDetails.getProfileVideo(), MediaStore.Video.Thumbnails.MINI_KIND);
			if (videoBitmap != null)
				imgVideo.setImageBitmap(IOUtils.getRoundedRectBitmap(mContext, videoBitmap, 100));
			else
				imgVideo.setImageResource(R.drawable.play);
		}

	}

	@Override
	public void onClick(View v) {
		// Cleared on every tap, so a profile photo tap never reuses the flag of an earlier one.
		isSlotEmpty = false;
		switch (v.getId()) {
		case R.id.btnSelectDOB:
			// Opens the DOB picker that onCreateDialog builds for id 0.
			showDialog(0);
			break;
		case R.id.imgProfilePhoto1:
			// Profile photo keys map one to one to slots 1 to 5. Their dialog always offers
			// remove, because isSlotEmpty stays false for them.
			mCurrentViewKey = AppSettings.mKeyProfilePic1;
			onProfileImageClick(v);
			break;
		case R.id.imgProfilePhoto2:
			mCurrentViewKey = AppSettings.mKeyProfilePic2;
			onProfileImageClick(v);
			break;
		case R.id.imgProfilePhoto3:
			mCurrentViewKey = AppSettings.mKeyProfilePic3;
			onProfileImageClick(v);
			break;
		case R.id.imgProfilePhoto4:
			mCurrentViewKey = AppSettings.mKeyProfilePic4;
			onProfileImageClick(v);
			break;
		case R.id.imgProfilePhoto5:
			mCurrentViewKey = AppSettings.mKeyProfilePic5;
			onProfileImageClick(v);
			break;
		case R.id.imgCoverPhoto1:
			// isSlotEmpty is true when this slot has no picture on the server. The source
			// dialog then offers only gallery and camera, without the remove option. Profile photo
			// taps leave it false, as onClick clears it first.
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getCoverPic()))
				isSlotEmpty = true;
			mCurrentViewKey = AppSettings.mKeyCoverPic1;
			onProfileImageClick(v);
			break;
		case R.id.imgCoverPhoto2:
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getCoverPic1()))
				isSlotEmpty = true;
			mCurrentViewKey = AppSettings.mKeyCoverPic2;
			onProfileImageClick(v);
			break;
		case R.id.imgCoverPhoto3:
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getCoverPic2()))
				isSlotEmpty = true;
			mCurrentViewKey = AppSettings.mKeyCoverPic3;
			onProfileImageClick(v);
			break;
		case R.id.imgCoverPhoto4:
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getCoverPic3()))
				isSlotEmpty = true;
			mCurrentViewKey = AppSettings.mKeyCoverPic4;
			onProfileImageClick(v);
			break;
		case R.id.imgCoverPhoto5:
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getCoverPic4()))
				isSlotEmpty = true;
			mCurrentViewKey = AppSettings.mKeyCoverPic5;
			onProfileImageClick(v);
			break;
		// The video slot sets no mCurrentViewKey; its results are stored through setVideo instead.
		case R.id.imgVideo:
			isSlotEmpty = false;
			if (TextUtils.isEmpty(userDetails.getProfileVideo()))
				isSlotEmpty = true;
			onProfileVideoClick(v);
			break;
		case R.id.imgEditHelp:
			// Hides the help image now and, through the stored flag, on later openings too.
			mAppSettings.setEditProfileHelpRead(true);
			findViewById(R.id.imgEditHelp).setVisibility(View.GONE);
			break;
		case R.id.btnHome:
			// Home opens HomeActivity and closes this screen without sending the form.
			startActivity(new Intent(mContext, HomeActivity.class));
			finish();
			break;
		case R.id.btnDone:
			// Done sends the form; the screen stays open until the server reports success.
			editProfile();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not checked, since 0 is the only id shown. As a managed dialog it is built
		// once per id in an activity instance and reused, so it opens on the year, month and day
		// present at the first showDialog call.
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// An age of 18 passes; 17 is rejected.
			int age = Validate.ageInYears(selectedYear, selectedMonth, selectedDay);
			if (age > 17) {
				mEdtAge.setText(new StringBuilder().append(age).toString());
				// Builds the pattern "%02d". selectedMonth is zero-based, hence the + 1: year
				// 2000, month 0 and day 5 give "2000-01-05".
				String format = String.format("%%0%dd", 2);
				mSelectedDate = new StringBuilder().append(selectedYear).append("-")
						.append(String.format(format, (selectedMonth + 1))).append("-")
						.append(String.format(format, (selectedDay))).toString();
				mBtnDOB.setText(mSelectedDate);
			} else {
				// When the age is rejected, the age field, mSelectedDate and the button text keep
				// their earlier values.
				Toast.makeText(mContext, "Please select DOB greater than 18", Toast.LENGTH_SHORT).show();
			}
		}
	};

	APIResponseListener apiResponseListenerEditProfile = new APIResponseListener() {

		@Override
		public void onSuccess(Object profileResponce) {
			try {
				// The response is cast to JSONObject and must carry "Message". Without it,
				// JSONException skips the clearing below and the screen stays open.
				Toast.makeText(mContext, ((JSONObject) profileResponce).getString("Message"), Toast.LENGTH_SHORT)
						.show();

				// Clearing every pending path stops loadUnUploadedPics from drawing these files
				// again and keeps the next Done from sending them twice.
				mAppSettings.setImage(AppSettings.mKeyProfilePic1, "");
				mAppSettings.setImage(AppSettings.mKeyProfilePic2, "");
				mAppSettings.setImage(AppSettings.mKeyProfilePic3, "");
				mAppSettings.setImage(AppSettings.mKeyProfilePic4, "");
				mAppSettings.setImage(AppSettings.mKeyProfilePic5, "");
				mAppSettings.setImage(AppSettings.mKeyCoverPic1, "");
				mAppSettings.setImage(AppSettings.mKeyCoverPic2, "");
				mAppSettings.setImage(AppSettings.mKeyCoverPic3, "");
				mAppSettings.setImage(AppSettings.mKeyCoverPic4, "");
				mAppSettings.setImage(AppSettings.mKeyCoverPic5, "");
				mAppSettings.setVideo("");

				// deleteOnExit only marks each camera output file for removal when the VM ends;
				// the files are not removed at this point.
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyProfilePic1).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyProfilePic2).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyProfilePic3).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyProfilePic4).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyProfilePic5).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyCoverPic1).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyCoverPic2).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyCoverPic3).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyCoverPic4).deleteOnExit();
				AppSettings.getFileForImageCapture(mContext, AppSettings.mKeyCoverPic5).deleteOnExit();

				finish();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			// The server message is not shown. Pending paths stay stored, so pressing Done again
			// resends them.
			Toast.makeText(mContext, "Failed to update profile.", Toast.LENGTH_SHORT).show();

		}

	};

	private void editProfile() {

		String name = mEdtFirstName.getText().toString().trim();
		String lname = mEdtLastName.getText().toString().trim();
		String address = mEdtAddress.getText().toString().trim();
		String age = mEdtAge.getText().toString().trim();
		String city = mEdtCity.getText().toString().trim();
		String country = mSpnCountry.getSelectedItem().toString().trim();
		String personalInfo = mEdtPersonalInfo.getText().toString().trim();
		String userName = mEdtUserName.getText().toString().trim();
		String zodiac = mSpnZodiac.getSelectedItem().toString().trim();
		// The signed-in user's id tells the server whose profile is updated.
		String myId = mAppSettings.getCurrentUserId();

		// A range of 25 to 40 is sent as "25,40", the same form that setUserProfile splits.
		String ageMatchRange = "" + mAgeMatchSeekBar.getSelectedMinValue() + "," + mAgeMatchSeekBar.getSelectedMaxValue();
		String intrestedIn = "";

		// Both boxes give "Both" and one box gives its sex; with none checked, an empty string is
		// sent.
		if (mChkIntrestedInMale.isChecked() && mChkIntrestedInFemale.isChecked())
			intrestedIn = "Both";
		else if (mChkIntrestedInMale.isChecked())
			intrestedIn = "Male";
		else if (mChkIntrestedInFemale.isChecked())
			intrestedIn = "Female";

		String oldPassword = mEdtOldPassword.getText().toString().trim();
		String password = mEdtPassword.getText().toString().trim();
		String confirmPassword = mEdtConfirmPassword.getText().toString().trim();

		// Checks run only when an old password is typed. If the new password equals the old one,
		// or differs from the confirmation, a toast is shown and nothing is sent. With no old
		// password, the new-password fields are sent as typed.
		if (!TextUtils.isEmpty(oldPassword)) {
			if (oldPassword.equals(password)) {
				FireToast.makeToast(mContext, "New password match to old password.");
				return;
			} else if (!password.equals(confirmPassword)) {
				FireToast.makeToast(mContext, "Confirm password not matched.");
				return;
			}
		}

		// Collects removed slots as a comma list, with cover slots 1 to 5 and the video as 6. With
		// covers 2 and 4 and the video removed it reads "2,4,6"; with nothing removed it stays
		// empty.
		String delete = "";
		if (isRemovePic1)
			delete = "1";

		if (isRemovePic2)
			if (!TextUtils.isEmpty(delete))
				delete = delete + ",2";
			else
				delete = "2";

		if (isRemovePic3)
			if (!TextUtils.isEmpty(delete))
				delete = delete + ",3";
			else
				delete = "3";

		if (isRemovePic4)
			if (!TextUtils.isEmpty(delete))
				delete = delete + ",4";
			else
				delete = "4";

		if (isRemovePic5)
			if (!TextUtils.isEmpty(delete))
				delete = delete + ",5";
			else
				delete = "5";

		if (isRemoveVideo)
			if (!TextUtils.isEmpty(delete))
				delete = delete + ",6";
			else
				delete = "6";

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair commandUpdateProfile = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_UPDATE_PROFILE);
		NameValuePair myIdPram = new BasicNameValuePair(Constants.PARAM_ID, myId);
		NameValuePair namePram = new BasicNameValuePair(Constants.PARAM_NAME, name);
		NameValuePair agePram = new BasicNameValuePair(Constants.PARAM_AGE, age);
		NameValuePair countryName = new BasicNameValuePair(Constants.PARAM_COUNTRY, country);
		NameValuePair zodiacName = new BasicNameValuePair(Constants.PARAM_ZODIAC, zodiac);
		NameValuePair personalInfoName = new BasicNameValuePair(Constants.PARAM_PERSONAL_INFO, personalInfo);
		NameValuePair lastNameParam = new BasicNameValuePair(Constants.PARAM_LAST_NAME, lname);
		NameValuePair cityParam = new BasicNameValuePair(Constants.PARAM_CITY, city);
		NameValuePair address1 = new BasicNameValuePair(Constants.PARAM_ADDRESS, address);
		NameValuePair defaultPer = new BasicNameValuePair(Constants.PARAM_DEFAULT_PER,
				new StringBuilder().append(skBrPercentage.getProgress()).toString());

		// Gender is sent as the text of the selected spinner item.
		NameValuePair gender = new BasicNameValuePair(Constants.PARAM_GENDER, spnGender.getSelectedItem().toString());
		// Added to the request below only when mSelectedDate is not empty, so a never-picked DOB
		// is left out.
		NameValuePair dateOfBirth = new BasicNameValuePair(Constants.PARAM_DOB, mSelectedDate);

		NameValuePair intrestedInParam = new BasicNameValuePair(Constants.PARAM_INTRESTED_IN, intrestedIn);
		NameValuePair ageGroupParam = new BasicNameValuePair(Constants.PARAM_AGE_GROUP, ageMatchRange);

		// The old password goes under PARAM_PASSWORD and the new one under PARAM_PASSWORD_NEW.
		NameValuePair oldPasswordParam = new BasicNameValuePair(Constants.PARAM_PASSWORD, oldPassword);
		NameValuePair passwordParam = new BasicNameValuePair(Constants.PARAM_PASSWORD_NEW, password);
		NameValuePair deleteParam = new BasicNameValuePair(Constants.PARAM_DELETE, delete);

		param.add(commandUpdateProfile);
		param.add(namePram);
		param.add(deleteParam);
		param.add(myIdPram);
		param.add(agePram);
		param.add(countryName);
		param.add(zodiacName);
		param.add(personalInfoName);
		param.add(defaultPer);
		param.add(cityParam);
		param.add(address1);
		param.add(gender);
		param.add(oldPasswordParam);
		param.add(lastNameParam);
		param.add(passwordParam);
		Log.e("test", "mSelectedDate:" + mSelectedDate);
		if (!TextUtils.isEmpty(mSelectedDate))
			param.add(dateOfBirth);
		param.add(intrestedInParam);
		param.add(ageGroupParam);

		// Pending profile picture paths, keyed 0 to 4 by slot. Empty slots are left out, so the
		// map can have gaps, such as keys 0 and 3 only.
		HashMap<Integer, String> paramProfilePhoto = new HashMap<Integer, String>();
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyProfilePic1)))
			paramProfilePhoto.put(0, mAppSettings.getImage(AppSettings.mKeyProfilePic1));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyProfilePic2)))
			paramProfilePhoto.put(1, mAppSettings.getImage(AppSettings.mKeyProfilePic2));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyProfilePic3)))
			paramProfilePhoto.put(2, mAppSettings.getImage(AppSettings.mKeyProfilePic3));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyProfilePic4)))
			paramProfilePhoto.put(3, mAppSettings.getImage(AppSettings.mKeyProfilePic4));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyProfilePic5)))
			paramProfilePhoto.put(4, mAppSettings.getImage(AppSettings.mKeyProfilePic5));

		// Pending cover picture paths, keyed 0 to 4 for cover slots 1 to 5, with empty slots left
		// out in the same way.
		HashMap<Integer, String> paramCoverPhoto = new HashMap<Integer, String>();
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic1)))
			paramCoverPhoto.put(0, mAppSettings.getImage(AppSettings.mKeyCoverPic1));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic2)))
			paramCoverPhoto.put(1, mAppSettings.getImage(AppSettings.mKeyCoverPic2));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic3)))
			paramCoverPhoto.put(2, mAppSettings.getImage(AppSettings.mKeyCoverPic3));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic4)))
			paramCoverPhoto.put(3, mAppSettings.getImage(AppSettings.mKeyCoverPic4));
		if (!TextUtils.isEmpty(mAppSettings.getImage(AppSettings.mKeyCoverPic5)))
			paramCoverPhoto.put(4, mAppSettings.getImage(AppSettings.mKeyCoverPic5));

		// Sends the text fields, both picture maps and the stored video path in one task; the
		// result arrives in apiResponseListenerEditProfile.
		APICallTaskMultipleImageUpload task = new APICallTaskMultipleImageUpload(mContext,
				apiResponseListenerEditProfile, param, paramProfilePhoto, paramCoverPhoto,
				mAppSettings.getVideo());

		task.execute();
	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			try {
				// The profile sits under the "Members" key, and Gson maps it onto Member.
				JSONObject data = (JSONObject) profile;
				Gson gson = new Gson();
				// A malformed response is only logged. The form stays empty, userDetails stays the
				// empty member and isProfileLoaded stays false.
				Member userDetails = gson.fromJson(data.getJSONObject("Members").toString(), Member.class);
				// The local userDetails hides the field of the same name; setUserProfile is what
				// stores the member in the field.
				setUserProfile(userDetails);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String message) {
			// An empty error message shows no toast.
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}

	};

	private void loadProfile() {
		Log.d("test", "IsProfileLoaded:" + isProfileLoaded);
		String myId = mAppSettings.getCurrentUserId();

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair commandLogin = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_DETAILS);
		// The user's own id goes as both PARAM_MYID and PARAM_OPPID, so the details asked for are
		// the user's own.
		NameValuePair myIdPram = new BasicNameValuePair(Constants.PARAM_MYID, myId);
		NameValuePair oppIdPram = new BasicNameValuePair(Constants.PARAM_OPPID, myId);

		param.add(commandLogin);
		param.add(myIdPram);
		param.add(oppIdPram);

		// The reply reaches apiResponseListenerLogin.
		APICallTask task = new APICallTask(mContext, apiResponseListenerLogin, param, true);
		task.execute();
	}

	private void setUserProfile(Member user) {
		// Storing the member first lets later cover taps and loadUnUploadedPics see the server
		// picture names. isProfileLoaded then keeps onCreate from asking again after recreation.
		userDetails = user;
		isProfileLoaded = true;
		mEdtFirstName.setText(user.getName());
		// getName, getLastName, getUsername, getAge and getPersonalInfo must be non-null here, as
		// their lengths are read to put the cursor at the end.
		mEdtFirstName.setSelection(user.getName().length());
		mEdtLastName.setText(user.getLastName());
		mEdtLastName.setSelection(user.getLastName().length());

		String[] countries = getResources().getStringArray(R.array.countries);
		// Exact match. With duplicate entries the last matching index wins; with no match the
		// spinner keeps its current selection.
		for (int i = 0; i < countries.length; i++) {
			if (countries[i].equals(user.getCountry())) {
				mSpnCountry.setSelection(i);
			}
		}
		mEdtUserName.setText(user.getUsername());
		mEdtUserName.setSelection(user.getUsername().length());
		mEdtAge.setText(user.getAge());
		mEdtAge.setSelection(user.getAge().length());

		mEdtPersonalInfo.setText(user.getPersonalInfo());
		mEdtPersonalInfo.setSelection(user.getPersonalInfo().length());

		String[] zodiacs = getResources().getStringArray(R.array.zodiac);
		for (int i = 0; i < zodiacs.length; i++) {
			// Case-insensitive match against the same zodiac array the spinner shows.
			if (zodiacs[i].equalsIgnoreCase(user.getZodiac()))
				mSpnZodiac.setSelection(i);
		}

		// Any value other than "Male" (case ignored) selects index 1.
		if (user.getGender().equalsIgnoreCase("Male"))
			spnGender.setSelection(0);
		else
			spnGender.setSelection(1);

		// Both boxes are cleared first, so a value that is none of the three leaves both
		// unchecked.
		mChkIntrestedInMale.setChecked(false);
		mChkIntrestedInFemale.setChecked(false);

		if (user.getIntrestedIn().equalsIgnoreCase("Male"))
			mChkIntrestedInMale.setChecked(true);
		if (user.getIntrestedIn().equalsIgnoreCase("Female"))
			mChkIntrestedInFemale.setChecked(true);
		if (user.getIntrestedIn().equalsIgnoreCase("Both")) {
			mChkIntrestedInMale.setChecked(true);
			mChkIntrestedInFemale.setChecked(true);
		}

		String ageGroup = user.getAgeGroup();
		// Only a "min,max" value is used: "25,40" sets the ends to 25 and 40. Both parts must be
		// integers, or parseInt throws.
		if (!TextUtils.isEmpty(ageGroup) && ageGroup.contains(",")) {
			String[] ageGrp = ageGroup.split(",");
			mTxtAgeMatch.setText("Age Matches:" + ageGrp[0] + " - " + ageGrp[1] + " Years");
			mAgeMatchSeekBar.setSelectedMinValue(Integer.parseInt(ageGrp[0]));
			mAgeMatchSeekBar.setSelectedMaxValue(Integer.parseInt(ageGrp[1]));
		}

		String dob = user.getDob();
		// A DOB containing "0000", such as "0000-00-00", counts as unset; the button text and
		// mSelectedDate then keep their earlier values.
		if (!TextUtils.isEmpty(dob) && !dob.contains("0000")) {
			mBtnDOB.setText(dob);
			mSelectedDate = dob;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date d = format.parse(dob);
				// Date.getYear counts from 1900 and getMonth is zero-based, which is the form the
				// picker expects: "1990-07-15" gives 1990, 6 and 15.
				year = d.getYear() + 1900;
				month = d.getMonth();
				day = d.getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		mEdtCity.setText(user.getCity());
		mEdtAddress.setText(user.getAddress());
		// getDefaultPercent must hold an integer string. setProgress also fires onProgressChanged,
		// which updates the percentage label.
		skBrPercentage.setProgress(Integer.parseInt(user.getDefaultPercent()));

		// Server cover pictures are drawn for each filled slot; pending local files are handled
		// afterwards by loadUnUploadedPics.
		if (!TextUtils.isEmpty(user.getCoverPic()))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + user.getCoverPic(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto1), null, radiusImageCover);
		if (!TextUtils.isEmpty(user.getCoverPic1()))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + user.getCoverPic1(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto2), null, radiusImageCover);
		if (!TextUtils.isEmpty(user.getCoverPic2()))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + user.getCoverPic2(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto3), null, radiusImageCover);
		if (!TextUtils.isEmpty(user.getCoverPic3()))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + user.getCoverPic3(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto4), null, radiusImageCover);
		if (!TextUtils.isEmpty(user.getCoverPic4()))
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + user.getCoverPic4(), Constants.folder_cover,
					findViewById(R.id.imgCoverPhoto5), null, radiusImageCover);

		if (!TextUtils.isEmpty(user.getProfileVideo())) {
			Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(Constants.FILE_BASE_URL + user.getProfileVideo(), MediaStore.Video.Thumbnails.MINI_KIND);
			if (videoBitmap != null)
				imgVideo.setImageBitmap(IOUtils.getRoundedRectBitmap(mContext, videoBitmap, 100));
		}

		// Runs last, after the member is stored, so pending local pictures are drawn after the
		// server ones for the same slots.
		loadUnUploadedPics();
	}

	/**
	 * Removal flags read by editProfile. The remove option sets them, and a new picture or video
	 * for that slot clears them. They are not part of the saved instance state.
	 */
	private boolean isRemovePic1 = false, isRemovePic2 = false, isRemovePic3 = false, isRemovePic4 = false,
			isRemovePic5 = false, isRemoveVideo = false;

	public void onProfileVideoClick(View view) {

		// Remembered so that both the result and the remove option reach this view.
		currentImageId = view.getId();
		mProfileImg = (ImageView) view;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Video Source");

		// choose_photo is shared with the picture dialog; the switch below treats its positions 0,
		// 1 and 2 as gallery, camera and remove.
		String[] optionsInitial = getResources().getStringArray(R.array.choose_photo);
		String[] optionsNew = optionsInitial;

		// Without an existing video only the first two options (gallery, camera) are offered.
		if (isSlotEmpty)
			optionsNew = Arrays.copyOfRange(optionsInitial, 0, 2);

		builder.setItems(optionsNew, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				switch (position) {
				case 0:
					launchGalleryToChooseVideo();
					break;

				case 1:
					try {
						onTakeVideoButtonClick();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				// Remove shows the play icon and flags the video for deletion on the next Done.
				case 2:
					mProfileImg.setImageResource(R.drawable.play);
					isRemoveVideo = true;
					break;
				}
			}
		});
		builder.show();
	}

	public void onProfileImageClick(View view) {

		currentImageId = view.getId();
		mProfileImg = (ImageView) view;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Image Source");

		String[] optionsInitial = getResources().getStringArray(R.array.choose_photo);
		String[] optionsNew = optionsInitial;

		// copyOfRange with 0 and 2 keeps entries 0 and 1 and drops the remove entry.
		if (isSlotEmpty)
			optionsNew = Arrays.copyOfRange(optionsInitial, 0, 2);

		builder.setItems(optionsNew, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				switch (position) {
				case 0:
					launchGalleryToChoosePicture();
					break;

				case 1:
					try {
						onTakePhotoButtonClick();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Remove drops a picture chosen for the slot and marks only cover slots for
				// deletion; for profile photos it just resets the image.
				case 2:
					mProfileImg.setImageResource(R.drawable.profile_img);
					// Clears any pending local path for this slot, so Done does not upload it.
					mAppSettings.setImage(mCurrentViewKey, "");
					switch (mProfileImg.getId()) {
					case R.id.imgCoverPhoto1:
						isRemovePic1 = true;
						break;
					case R.id.imgCoverPhoto2:
						isRemovePic2 = true;
						break;
					case R.id.imgCoverPhoto3:
						isRemovePic3 = true;
						break;
					case R.id.imgCoverPhoto4:
						isRemovePic4 = true;
						break;
					case R.id.imgCoverPhoto5:
						isRemovePic5 = true;
						break;
					}
					break;
				}
			}

		});
		builder.show();
	}

	private void launchGalleryToChooseVideo() {
		// The result returns with PICK_VIDEO, and onActivityResult checks its length.
		Intent pickVideoIntent = new Intent(Intent.ACTION_PICK);
		pickVideoIntent.setType("video/*");

		startActivityForResult(pickVideoIntent, PICK_VIDEO);
	}

	/**
	 * opens the gallery
	 */
	private void launchGalleryToChoosePicture() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_IMAGE);
	}

	public void onTakeVideoButtonClick() throws IOException {
		// Create an intent to perform video capture
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Limits recording to 10 seconds, the same limit onActivityResult applies to picked
		// videos. When no app can record, nothing is launched and no message is shown.
		takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);

		// Ensure there's an app available to handle the intent
		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
			// Call the intent to capture video
			startActivityForResult(takeVideoIntent, ACTION_VIDEO_CAPTURE);
		}
	}

	public void onTakePhotoButtonClick() throws IOException {
		// The camera writes to a file named from the slot key; onActivityResult finds the file
		// again with the same key.
		File fileImage = AppSettings.getFileForImageCapture(mContext, mCurrentViewKey);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));

		startActivityForResult(intent, ACTION_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, a cancel included, is ignored here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_IMAGE:
				mImgURI = data.getData();

				try {
					// If decoding throws, the path below is not stored and the catch blocks clear
					// the view.
					mProfilePictureBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImgURI);

					// Stores the resolved file path rather than the content Uri, because the
					// upload and loadUnUploadedPics work with paths.
					mAppSettings.setImage(mCurrentViewKey, getRealPathOfImageFromURI(mImgURI));
					Log.d("test",
							"Image path stored for:" + mCurrentViewKey + ":" + getRealPathOfImageFromURI(mImgURI));

					if (mProfilePictureBitmap != null) {

						// Picked pictures use radiusImageCover in profile and cover slots alike.
						mProfilePictureBitmap = IOUtils.getRoundedRectBitmap(mContext, mProfilePictureBitmap, radiusImageCover);
						mProfileImg.setImageBitmap(mProfilePictureBitmap);

						Log.d("test",
								"Image set:" + mProfileImg + ":" + getRealPathOfImageFromURI(mImgURI));

						// A new picture in a cover slot undoes an earlier remove of that slot.
						switch (mProfileImg.getId()) {
						case R.id.imgCoverPhoto1:
							isRemovePic1 = false;
							break;
						case R.id.imgCoverPhoto2:
							isRemovePic2 = false;
							break;
						case R.id.imgCoverPhoto3:
							isRemovePic3 = false;
							break;
						case R.id.imgCoverPhoto4:
							isRemovePic4 = false;
							break;
						case R.id.imgCoverPhoto5:
							isRemovePic5 = false;
							break;
						}

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mProfileImg.setImageBitmap(null);
				} catch (IOException e) {
					e.printStackTrace();
					mProfileImg.setImageBitmap(null);
				} catch (Exception e) {
					e.printStackTrace();
					mProfileImg.setImageBitmap(null);
				}
				break;
			case ACTION_IMAGE_CAPTURE:
				try {
					// Turns the capture file into a MediaStore Uri, inserting a row if the file is
					// not indexed yet. A null Uri makes opening the stream fail, and the catch
					// then clears the view.
					mSelectedImageUri = getImageContentUri(mContext,
							AppSettings.getFileForImageCapture(mContext, mCurrentViewKey));

					Log.d("test", "Camera image path:" + getRealPathOfImageFromURI(mSelectedImageUri));

					InputStream ims = getContentResolver().openInputStream(mSelectedImageUri);
					mProfilePictureBitmap = BitmapFactory.decodeStream(ims);
					ims.close();

					if (mProfilePictureBitmap != null) {
						mProfilePictureBitmap = IOUtils.getRoundedRectBitmap(mContext, mProfilePictureBitmap, radiusImageCover);
						mProfileImg.setImageBitmap(mProfilePictureBitmap);
						switch (mProfileImg.getId()) {
						case R.id.imgCoverPhoto1:
							isRemovePic1 = false;
							break;
						case R.id.imgCoverPhoto2:
							isRemovePic2 = false;
							break;
						case R.id.imgCoverPhoto3:
							isRemovePic3 = false;
							break;
						case R.id.imgCoverPhoto4:
							isRemovePic4 = false;
							break;
						case R.id.imgCoverPhoto5:
							isRemovePic5 = false;
							break;
						}
					}

					// The path is stored even when decoding gave null, so the file is still queued
					// for upload.
					mAppSettings.setImage(mCurrentViewKey, getRealPathOfImageFromURI(mSelectedImageUri));

				} catch (Exception e) {
					e.printStackTrace();
					mProfileImg.setImageBitmap(null);
				}
				break;
			case ACTION_VIDEO_CAPTURE:
				if (resultCode == Activity.RESULT_OK) {
					// Video captured
					// Without a returned URI, the thumbnail is made from the path of an earlier
					// selection kept in Constants.file_profile_video.
					if (data.getData() == null) {
						Log.e("test", "Profile video null");
					} else {
						Constants.file_profile_video = getRealPathOfVideoFromURI(data.getData());
					}
					Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(
							new File(Constants.file_profile_video).getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
					// Only a readable thumbnail leads to storing the video path and undoing a
					// remove.
					if (videoBitmap != null) {
						mProfileImg.setImageBitmap(IOUtils.getRoundedRectBitmap(mContext, videoBitmap, radiusImageCover));
						mAppSettings.setVideo(Constants.file_profile_video);
						isRemoveVideo = false;
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// User cancelled the video capture
					Toast.makeText(this, "Video recording cancelled.", Toast.LENGTH_LONG).show();
				} else {
					// Video capture failed, advise user
					Toast.makeText(this, "Failed to record video", Toast.LENGTH_LONG).show();
				}
				break;
			case PICK_VIDEO:
				mImgURI = data.getData();
				Constants.file_profile_video = getRealPathOfVideoFromURI(mImgURI);
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				mediaMetadataRetriever.setDataSource(Constants.file_profile_video);
				String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					mediaMetadataRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Duration metadata is in milliseconds and the seconds are truncated: 10,999 ms
				// counts as 10 and passes, while 11,000 ms is refused.
				long dur = Long.parseLong(duration);
				long seconds = dur / 1000;

				// Only videos of at most 10 seconds in total are accepted.
				if (seconds <= 10) {
					mProfileImg.setImageBitmap(IOUtils.getRoundedRectBitmap(mContext,
							ThumbnailUtils.createVideoThumbnail(Constants.file_profile_video,
									MediaStore.Video.Thumbnails.MICRO_KIND), radiusImageCover));
					mAppSettings.setVideo(Constants.file_profile_video);
					isRemoveVideo = false;
				} else
					FireToast.makeToast(mContext, "Video size exceeds than 10 seconds");
				break;

			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also runs for setProgress calls from code, so the label follows the loaded profile.
		mTxtDefaultPercentage.setText("" + progress + " % Match");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Serves both gallery and camera pictures; the path it returns is what AppSettings stores for
	 * upload.
	 */
	public String getRealPathOfImageFromURI(Uri contentUri) {
		String result;
		// Media document URIs carry an id of the form "type:id"; "image:42" gives 42, which is looked
		// up in the MediaStore images table. Other URIs are queried directly for their DATA column.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& contentUri.getPath().contains("/document/")
				&& DocumentsContract.getDocumentId(contentUri).contains(":")) {
			String wholeID = DocumentsContract.getDocumentId(contentUri);
			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];
			String[] column = {MediaStore.Images.Media.DATA};
			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContentResolver().
					query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[]{id}, null);
			String filePath = "";
			// filePath stays empty when no row has that id.
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
			result = filePath;
		} else {
			Cursor cursor = null;

			try {
				String[] proj = {MediaStore.Images.Media.DATA};
				cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
				// getColumnIndexOrThrow throws if the provider has no DATA column; the finally
				// block still closes the cursor.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Its result becomes Constants.file_profile_video, which the thumbnail, the duration check and
	 * setVideo all read.
	 */
	public String getRealPathOfVideoFromURI(Uri contentUri) {
		String result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& contentUri.getPath().contains("/document/")
				&& DocumentsContract.getDocumentId(contentUri).contains(":")) {
			// The id after the colon is looked up as in getRealPathOfImageFromURI, but in the
			// MediaStore videos table.
			String wholeID = DocumentsContract.getDocumentId(contentUri);
			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];
			String[] column = {MediaStore.Video.Media.DATA};
			// where id is equal to
			String sel = MediaStore.Video.Media._ID + "=?";
			Cursor cursor = getContentResolver().
					query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[]{id}, null);
			String filePath = "";
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
			result = filePath;
		} else {
			Cursor cursor = null;
			try {
				String[] proj  = {MediaStore.Video.Media.DATA};
				cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Switches fullscreen on in landscape and off in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each branch adds one of the two flags and clears the other, so they are never set
			// together.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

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
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			// A file that exists but is not indexed gets a new row; a missing file gives null.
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
}

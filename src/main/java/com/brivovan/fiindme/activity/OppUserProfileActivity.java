/*
 * Shows a member's profile: name, personal info, follower counts, images and a zodiac line, built
 * from a Member that either arrives in the starting Intent or is fetched from the server with a
 * profile-details command. onStart picks the source. loadProfile's listener passes the parsed
 * Member to setUserProfile, which stores it in the member field that the click handling, follow
 * and chat code rely on. Follow, unfollow and report requests go through APICallTask as command
 * and id pairs. Their listeners update the follow icon and the member's follow flag. A "finish"
 * broadcast closes the screen.
 */
package com.brivovan.fiindme.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.FireToast;
import com.brivovan.fiindme.utils.ViewResize;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OppUserProfileActivity extends FragmentActivity implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private TextView mTxtFullName, mTxtAddress, mTxtCountry;
	private TextView mTxtPersonalInformation, mTxtZodiacMatching;
	private Button mbtnZodiacMatching;
	private Button mBtnFollowers, mBtnFollowing;
	private ImageView mImgProfile, mImgCover, imgVideo;
	private ImageView mImgFollowUser;
	private Context mContext;
	/**
	 * Id that followers, following, follow, report and chat act on. init sets it from the
	 * INTENT_ID extra, or else to the logged-in user's id.
	 */
	private String mCurrentUserId;
	private AppSettings mAppSettings;
	/**
	 * Looked up again on every onResume. onSaveInstanceState stores only a "fb" flag recording
	 * that it was non-null.
	 */
	private SimpleFacebook mSimpleFacebook;

	/**
	 * Last Member shown. It stays null until setUserProfile runs, and every member-dependent click
	 * case checks it first.
	 */
	private Member member;

	/**
	 * Request codes passed to startActivityForResult so the cover and profile gallery launches in
	 * onClick can be told apart.
	 */
	public int	SELECT_PROFILE = 1;
	public int	SELECT_COVER   = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opp_profile_details);
		mContext = this;

		// init must run before onStart, because setUserProfile writes into the views it looks up.
		init();

		// Pairs with unregisterReceiver in onDestroy. Any broadcast with the action "finish"
		// closes this screen.
		registerReceiver(finishReceiver, new IntentFilter("finish"));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(finishReceiver);

	}

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the profile is redrawn or requested again each time the screen
		// returns. A passed Member takes priority over an id. With neither extra nothing loads and
		// member stays null.
		if (getIntent().hasExtra(Constants.INTENT_KEY_MEMBER)) {
			setUserProfile((Member) getIntent().getSerializableExtra(Constants.INTENT_KEY_MEMBER));
		} else if (getIntent().hasExtra(Constants.INTENT_ID)) {
			loadProfile(getIntent().getStringExtra(Constants.INTENT_ID));
		}
	}

	private void init() {
		mTxtFullName = (TextView) findViewById(R.id.txtFullName);
		mTxtAddress = (TextView) findViewById(R.id.txtAddress);
		mTxtCountry = (TextView) findViewById(R.id.txtCountry);
		mTxtPersonalInformation = (TextView) findViewById(R.id.txtPersonalInfo);
		mImgFollowUser = (ImageView) findViewById(R.id.imgFollow);
		mImgProfile = (ImageView) findViewById(R.id.imgProfile);
		mImgCover = (ImageView) findViewById(R.id.imgBanner);
		imgVideo = (ImageView) findViewById(R.id.imgTw);
		
		ViewResize.setHeightInPercent(mContext, mImgCover, 0.5f);
		ViewResize.setHeightInPercent(mContext, mImgProfile, 0.2f);
		mBtnFollowers = (Button) findViewById(R.id.btnFollowers);
		mBtnFollowing = (Button) findViewById(R.id.btnFollowing);
		mbtnZodiacMatching = (Button) findViewById(R.id.btnZodiacMatching);
		mTxtZodiacMatching = (TextView) findViewById(R.id.txtZodiacMatching);
		mAppSettings = new AppSettings(mContext);

		// Opening by id also shows the Home button, whose click handler finishes this activity.
		if (getIntent().hasExtra(Constants.INTENT_ID)) {
			mCurrentUserId = getIntent().getExtras().getString(Constants.INTENT_ID);
			findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
		} else {
			mCurrentUserId = mAppSettings.getCurrentUserId();
		}

		// When the shown id is the logged-in user's own, the follow icon is hidden (INVISIBLE
		// keeps its layout space) and the zodiac text is removed from layout.
		if (mAppSettings.isCurrentUserIsLoginUser(mCurrentUserId)) {
			mImgFollowUser.setVisibility(View.INVISIBLE);
			mTxtZodiacMatching.setVisibility(View.GONE);
		} else {
			mImgFollowUser.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a flag is saved, not the SimpleFacebook object itself.
		if (mSimpleFacebook != null) {
			outState.putBoolean("fb", true);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getBoolean returns false when the key is absent, so the lookup only happens if the flag
		// was saved.
		if (savedInstanceState.getBoolean("fb")) {
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	/**
	 * Sends three pairs: the command, the logged-in user's id as my id and the requested id as opp
	 * id. apiResponseListenerLogin handles the reply.
	 */
	protected void loadProfile(String oppId) {
		String myId = mAppSettings.getCurrentUserId();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_DETAILS);
		BasicNameValuePair myPair = new BasicNameValuePair(Constants.PARAM_MYID, myId);
		BasicNameValuePair oppPair = new BasicNameValuePair(Constants.PARAM_OPPID, oppId);
		param.add(commandPair);
		param.add(myPair);
		param.add(oppPair);
		final APICallTask task = new APICallTask(mContext, apiResponseListenerLogin, param, true);
		task.execute();
	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			try {
				JSONObject data = (JSONObject) profile;
				Log.e("test", "success" + data.toString());
				Gson gson = new Gson();
				// The reply must hold a "Members" object. If it is missing or malformed, the
				// screen keeps its previous content and a toast says loading failed.
				Member userDetails = gson.fromJson(data.getJSONObject("Members").toString(), Member.class);
				setUserProfile(userDetails);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onError(String message) {
			// A null or empty message shows no toast at all.
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Reports mCurrentUserId. It is called only from the Yes button of the report dialog in
	 * onClick.
	 */
	private void setSpam() {
		String myId = mAppSettings.getCurrentUserId();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_SPAM);
		BasicNameValuePair myPair = new BasicNameValuePair(Constants.PARAM_MYID, myId);
		BasicNameValuePair oppPair = new BasicNameValuePair(Constants.PARAM_OPPID, mCurrentUserId);
		param.add(commandPair);
		param.add(myPair);
		param.add(oppPair);
		final APICallTask task = new APICallTask(mContext, apiResponseListenerSpam, param, true);
		task.execute();
	}

	APIResponseListener apiResponseListenerSpam = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			try {
				JSONObject data = (JSONObject) profile;
				Log.e("test", "success" + data.toString());
				// The toast appears only when the reply has a non-empty "Message". A missing key
				// throws JSONException, which is only printed, so the user sees nothing.
				if (!TextUtils.isEmpty(data.getString("Message"))) {
					Toast.makeText(mContext, "You reported this user.", Toast.LENGTH_SHORT).show();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * member stays null until setUserProfile runs, so the map, banner, profile, follow, video and
	 * chat cases do nothing until the profile has loaded.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgMap:
			if (member == null)
				break;
			// Only the value "1" counts as location shared. Any other value, or none, shows the
			// private-location toast.
			if ("1".equals(member.getLocationOnOff())) {
				Intent intentMap = new Intent(mContext, MapActivity.class);
				intentMap.putExtra(Constants.INTENT_KEY_MEMBER, member);
				startActivity(intentMap);
			} else {
				FireToast.makeToast(mContext, "User location is private.");
			}
			break;
		// The message, spam, followers, following, zodiac, home and settings cases do not read
		// member, so they work before the profile loads.
		case R.id.imgMessage:
			startActivity(new Intent(mContext, ChatHistoryActivity.class));
			break;

		case R.id.imgBanner:
			if (member == null)
				break;
			Intent intentCover = new Intent(mContext, GalleryActivity.class);
			// Cover and profile taps both open GalleryActivity with the image kind, an opp-user
			// flag of true and the current Member.
			intentCover.putExtra(Constants.INTENT_SELECT_IMAGE, Constants.SELECT_IMAGE_COVER);
			intentCover.putExtra(Constants.INTENT_KEY_OPP_USER, true);
			intentCover.putExtra(Constants.INTENT_KEY_MEMBER, member);
			startActivityForResult(intentCover, SELECT_COVER);
			break;

		case R.id.imgProfile:
			if (member == null)
				break;
			Intent intentProfile = new Intent(mContext, GalleryActivity.class);
			intentProfile.putExtra(Constants.INTENT_SELECT_IMAGE, Constants.SELECT_IMAGE_PROFILE);
			intentProfile.putExtra(Constants.INTENT_KEY_OPP_USER, true);
			intentProfile.putExtra(Constants.INTENT_KEY_MEMBER, member);
			startActivityForResult(intentProfile, SELECT_PROFILE);
			break;

		case R.id.imgFollow:
			if (member != null)
				followUser();
			break;

		case R.id.imgTw:
			if (member != null) {
				if (!TextUtils.isEmpty(member.getProfileVideo())) {
					Intent intentVideoPlay = new Intent(this, VideoPlayActivity.class);
					// The full URL is FILE_BASE_URL followed by the stored video path. A null or
					// empty path shows a toast instead.
					intentVideoPlay.putExtra(AppSettings.mKeyProfileVideo, Constants.FILE_BASE_URL + member.getProfileVideo());
					startActivity(intentVideoPlay);
				} else {
					FireToast.makeToast(mContext, "Video not available.");
				}
			}

			break;

		case R.id.imgSpam:
			// A new dialog is built on each tap. Only Yes sends the report, and Cancel just closes
			// the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Report");
			builder.setMessage("Are you sure you want to report this user?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					setSpam();
				}
			});

			builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});

			builder.show();

			break;
		case R.id.imgChat:
			if (member == null)
				break;
			Intent intentChat = new Intent(mContext, ChattingListActivity.class);
			intentChat.putExtra(Constants.INTENT_ID, mCurrentUserId);
			intentChat.putExtra(Constants.INTENT_OPPUSER_PROFILE_PIC, member.getDefaultCover());
			intentChat.putExtra(Constants.INTENT_BLOCK, member.getBlock());
			startActivity(intentChat);

			break;

		// Followers and following are keyed by mCurrentUserId, not by member, so they open the
		// lists even while loading is pending.
		case R.id.btnFollowers:
			Intent intentFollowers = new Intent(mContext, FollowersActivity.class);
			intentFollowers.putExtra(Constants.INTENT_ID, mCurrentUserId);
			startActivity(intentFollowers);
			break;

		case R.id.btnFollowing:
			Intent intentFollowing = new Intent(mContext, FollowingActivity.class);
			intentFollowing.putExtra(Constants.INTENT_ID, mCurrentUserId);
			startActivity(intentFollowing);
			break;

		case R.id.btnZodiacMatching:
			// A one-way swap: the button hides itself and reveals the zodiac text that
			// setUserProfile filled in.
			mTxtZodiacMatching.setVisibility(View.VISIBLE);
			mbtnZodiacMatching.setVisibility(View.GONE);
			break;
		
		case R.id.btnHome:
			finish();
			break;
			
		case R.id.btnSettings:
			startActivity(new Intent(mContext,SettingsActivity.class));
			break;
		}
	}

	protected void setUserProfile(Member userDetails) {
		member = userDetails;
		// For example, a name "Ann" with a default percent of 85 reads "Ann - (85%)".
		mTxtFullName.setText(userDetails.getName() + " - (" + userDetails.getDefaultPercent() + "%)");
		if (TextUtils.isEmpty(userDetails.getPersonalInfo())) {
			mTxtPersonalInformation.setText(R.string.information_not_available);
		} else {
			mTxtPersonalInformation.setText(userDetails.getPersonalInfo());
		}
		// Lets a long personal-info text scroll inside its TextView.
		mTxtPersonalInformation.setMovementMethod(new ScrollingMovementMethod());
		mBtnFollowers.setText("Followers: " + userDetails.getFollowers());
		mBtnFollowing.setText("Following: " + userDetails.getFollowing());
		mTxtAddress.setText(userDetails.getAddress());
		mTxtCountry.setText(userDetails.getCountry());

		// Images load only when a path is present. Otherwise each view keeps whatever it already
		// shows.
		if (!TextUtils.isEmpty(member.getDefaultProfile())) {
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + member.getDefaultProfile(), Constants.folder_profile, mImgProfile, null, 100);
		}

		if (!TextUtils.isEmpty(member.getDefaultCover())) {
			FileUtils.setFullImageFileForUrl(mContext, Constants.FILE_BASE_URL + member.getDefaultCover(), Constants.folder_cover, mImgCover, null);
		}

		// The icon shows the action on offer: the unfollow image while already following, the
		// following image otherwise.
		if (userDetails.isFollow()) {
			mImgFollowUser.setImageResource(R.drawable.unfollow);
		} else {
			mImgFollowUser.setImageResource(R.drawable.following);
		}

		// For example, a current zodiac "Leo", a member zodiac "Aries" and a zpoint "7" give
		// "Zodiac = Leo + Aries = 7". A null or empty member zodiac leaves just "Zodiac = Leo".
		// The "(null)" placeholder becomes "Not Found" and is shown that way.
		String zodiacMatch = "Zodiac = " + mAppSettings.getCurrentUserZodiac();
		if (userDetails.getZodiac() != null) {
			try {
				if (userDetails.getZodiac().equals("(null)")) {
					userDetails.setZodiac("Not Found");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(userDetails.getZodiac())) {
			zodiacMatch = zodiacMatch + " + " + userDetails.getZodiac() + " = " + userDetails.getZpointToDisplay();
		}

		
		mTxtZodiacMatching.setText(zodiacMatch);

		// Chat is enabled only once a profile has been applied.
		findViewById(R.id.imgChat).setEnabled(true);

	}

	/**
	 * member.isFollow chooses between the unfollow and follow commands. Both send mCurrentUserId
	 * as the following id and the logged-in user's id as my id. The flag changes only after the
	 * server reports success, so a second tap before then sends the same command again.
	 */
	private void followUser() {

		if (member.isFollow()) {
			// Already following. We can unfollow.
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			BasicNameValuePair commandPair = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_UNFOLLOW);
			BasicNameValuePair followingPair = new BasicNameValuePair(Constants.PARAM_FOLLOWING_ID, mCurrentUserId);
			BasicNameValuePair myPair = new BasicNameValuePair(Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
			param.add(commandPair);
			param.add(followingPair);
			param.add(myPair);
			final APICallTask task = new APICallTask(mContext, apiResponseListenerUnFollow, param, true);
			task.execute();
		} else {

			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			BasicNameValuePair commandPair = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_FOLLOW);
			BasicNameValuePair followingPair = new BasicNameValuePair(Constants.PARAM_FOLLOWING_ID, mCurrentUserId);
			BasicNameValuePair myPair = new BasicNameValuePair(Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
			param.add(commandPair);
			param.add(followingPair);
			param.add(myPair);
			final APICallTask task = new APICallTask(mContext, apiResponseListenerFollow, param, true);
			task.execute();

		}
	}

	APIResponseListener apiResponseListenerUnFollow = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			// The reply body is ignored. Success alone flips the flag and swaps the icon back to
			// the following image.
			member.setFollow(false);
			Toast.makeText(mContext, "UnFollowed!", Toast.LENGTH_SHORT).show();
			mImgFollowUser.setImageResource(R.drawable.following);
		}

		@Override
		public void onError(String message) {
			// Unlike the load and report listeners, an empty message still shows a fallback toast.
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT).show();
		}
	};

	APIResponseListener apiResponseListenerFollow = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			// Setting the flag to true makes the next followUser call send the unfollow command.
			member.setFollow(true);
			Toast.makeText(mContext, "Followed!", Toast.LENGTH_SHORT).show();
			mImgFollowUser.setImageResource(R.drawable.unfollow);
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT).show();
		}
	};
}

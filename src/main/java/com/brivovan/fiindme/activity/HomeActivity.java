/*
 * Runs the app's home screen: it loads the signed-in user's profile, then the member list, and
 * shows those members as a list, as map pins, or as chat history, switched by the bottom icons.
 * Profile loading comes first because its success callback is what calls loadMembers, so mMembers
 * stays empty until both requests return. Each server request is built as command/id name-value
 * pairs and run by an APICallTask, whose matching APIResponseListener field updates the views and
 * shared state. A single location fix is stored in AppSettings and sent to the server. Broadcasts
 * keep the message icon in step with the unread flag and let any "finish" broadcast close the
 * screen.
 */
package com.brivovan.fiindme.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.adapter.ChatHistoryAdapter;
import com.brivovan.fiindme.adapter.MatchAdapter;
import com.brivovan.fiindme.entity.MatchFind;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.FireToast;
import com.brivovan.fiindme.utils.IOUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity 
		implements View.OnClickListener, AdapterView.OnItemClickListener, LocationListener {

	private Context mContext;
	private ImageView mImgList, mImgMap, mImgMessage, mImgGPS, mImgBgCheckin; 
	private ListView mListViewMatchProfile, mListViewChatHistory;
	private AppSettings mAppSettings;
	/**
	 * Own profile parsed from the profile-details reply; it stays null until that reply arrives,
	 * and the GPS toggle does nothing while it is null.
	 */
	private Member userDetails;
	private LocationManager mLocationManager;
	private GoogleMap mMap;
	/**
	 * Replaced, not appended, by the list and chat-history replies; onItemClick indexes these by
	 * row position, so each must be the same list the visible adapter holds.
	 */
	private ArrayList<Member> mMembers = new ArrayList<Member>(), 
				mMembersHistory = new ArrayList<Member>();
	/**
	 * Parallel to mListMarkers: both are appended in the same onProgressUpdate call, so the member
	 * at index i owns the marker at index i.
	 */
	private ArrayList<Member> mMembersPinedIntoMap = new ArrayList<Member>();
	private ArrayList<Marker> mListMarkers = new ArrayList<Marker>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext = this;
		init();
		loadMyProfile();
		// Both receivers must stay registered for as long as the activity lives, because onDestroy
		// unregisters both.
		registerReceiver(brNewMessage, 
				new IntentFilter(Constants.INTENT_ACTION_NEW_MESSAGE));
		registerReceiver(broadcastReceiver, new IntentFilter("finish"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(brNewMessage);
		mLocationManager.removeUpdates(this);
		// Sent before this activity's own receiver is removed, so every other screen listening for
		// "finish" closes along with the home screen.
		sendBroadcast(new Intent("finish"));
		unregisterReceiver(broadcastReceiver);

	}

	/**
	 * Closes this screen whenever any component sends the "finish" action.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();			
		}
	};
	// BroadcastReceiver For New Messages
	BroadcastReceiver brNewMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the unread flag from AppSettings rather than from the intent, so the sender
			// must set that flag before it broadcasts.
			if (mAppSettings.getMessageUnread()) {
				mImgMessage.setBackgroundResource(R.drawable.message_icon_r);
			} else {
				mImgMessage.setBackgroundResource(R.drawable.message_icon);
			}
		}
	};
	
	private void init() {
		mAppSettings = new AppSettings(mContext);

		mImgList = (ImageView) findViewById(R.id.imgList);
		mImgMap = (ImageView) findViewById(R.id.imgMap);
		mImgGPS = (ImageView) findViewById(R.id.imgGPS);
		mImgMessage = (ImageView) findViewById(R.id.imgMessage);
		mImgBgCheckin = (ImageView) findViewById(R.id.imgBgCheckin);
		
		mListViewMatchProfile = (ListView) findViewById(R.id.listMatchProfiles);
		mListViewChatHistory = (ListView) findViewById(R.id.listChatHistory);

		mImgList.setOnClickListener(this);
		mImgMap.setOnClickListener(this);
		mImgGPS.setOnClickListener(this);
		mImgMessage.setOnClickListener(this);

		mListViewChatHistory.setOnItemClickListener(this);		
		mListViewMatchProfile.setOnItemClickListener(this);

		findViewById(R.id.btnHome).setVisibility(View.INVISIBLE);
		
		// The help overlay stays visible until its own click handler records that it was read.
		if (mAppSettings.getHomeHelpRead()) {
			findViewById(R.id.imgHomeHelp).setVisibility(View.GONE);
		}
	
		mLocationManager = (LocationManager) 
				mContext.getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance asks for every fix, but onLocationChanged stops all
		// updates after the first one it receives.
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, this);
		
		if (mLocationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
		} else {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
			
		}
		
		// Seeds the stored location from the last GPS fix so that check-in has coordinates before
		// any new fix arrives; if there is none, the stored value is left as it was.
		Location loc = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			mAppSettings.setCurrentUserLocation(
					loc.getLatitude() + "", loc.getLongitude() + "");
		}
	}

	APIResponseListener apiResponseListenerUpdateLocation = 
								new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			Toast.makeText(mContext, "Location updated.", 
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Login Failed", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Sends one fix to the server with the update-position command; the coordinates arrive as
	 * decimal strings built by onLocationChanged.
	 */
	private void doLocationUpdate(String strlat, String strlon) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = 
				new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_UPDATE_POSITION);
		BasicNameValuePair idPair = 
				new BasicNameValuePair(Constants.PARAM_ID, mAppSettings.getCurrentUserId());
		BasicNameValuePair latPair = 
				new BasicNameValuePair(Constants.PARAM_LAT, strlat);
		BasicNameValuePair longPair = 
				new BasicNameValuePair(Constants.PARAM_LONG, strlon);

		param.add(commandPair);
		param.add(idPair);
		param.add(longPair);
		param.add(latPair);

		APICallTask mAPICallTask = new APICallTask(mContext, apiResponseListenerUpdateLocation, param, false);
		mAPICallTask.execute();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCheckIn:
			// Set before the request so that apiResponseListenerCheckIn can choose between the
			// check-in and check-out message when the reply comes back.
			isCheckIn = true;
			// Uses the location last stored in AppSettings, which may come from the GPS seed in
			// init, from the profile reply or from onLocationChanged.
			setCheckIn(mAppSettings.getCurrentUserLat() + "", mAppSettings.getCurrentUserLon() + "");
		mImgBgCheckin.setBackgroundResource(R.drawable.btn_check_in);
			break;

		case R.id.btnCheckOut:
			isCheckIn = false;
			// Check-out sends the same command as check-in, only with empty coordinates.
			setCheckIn("","");
			mImgBgCheckin.setBackgroundResource(R.drawable.btn_check_out);	
			break;
			
		case R.id.imgList:
			setSelectionOff();
			mImgList.setBackgroundResource(R.drawable.list_icon_on);
			mListViewChatHistory.setVisibility(View.GONE);
			mListViewMatchProfile.setVisibility(View.VISIBLE);
			break;
		case R.id.imgMap:
			setSelectionOff();
			mImgMap.setBackgroundResource(R.drawable.map_home_icon_on);
			mListViewMatchProfile.setVisibility(View.GONE);
			mListViewChatHistory.setVisibility(View.GONE);
			// The map is fetched again on every tap of the map icon, and a new set of pins is
			// added each time.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			mMap.setOnInfoWindowClickListener(infoWindowClickListener);
			mMap.setMyLocationEnabled(true);
			Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location.getLongitude()), 15);
				mMap.animateCamera(cameraUpdate);
				// Once the camera has been centred from the last network fix, live updates stop,
				// so onLocationChanged will not fire after this point.
				mLocationManager.removeUpdates(this);
			}
			// Pins come from mMembers, so if the member list has not loaded yet no pins are
			// placed.
			loadMembersOnMap();
			break;
		
		case R.id.imgGPS:
			if (userDetails != null) {
				String msg;
				// The flag is a string, where "1" means sharing is on; anything else is treated as
				// off.
				if (userDetails.getLocationOnOff().equals("1")) {
					msg = "Do you want to turn off your location?";
				} else {
					msg = "Do you want to turn on your location?";	
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(msg);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setLocationOnOff();
					}
				});
				builder.setNeutralButton("Cancel", null);			
				builder.show();
			}
			break;

		case R.id.imgMessage:
			setSelectionOff();
			mImgMessage.setBackgroundResource(R.drawable.message_icon_on);
			mListViewChatHistory.setVisibility(View.VISIBLE);
			mListViewMatchProfile.setVisibility(View.GONE);
			// The history is fetched from the server each time this tab is opened.
			loadChattingHistory();
			break;
			
		case R.id.imgHomeHelp:
			mAppSettings.setHomeHelpRead(true);
			findViewById(R.id.imgHomeHelp).setVisibility(View.GONE);
			break;

		case R.id.btnSettings:
			startActivity(new Intent(mContext, SettingsActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the highlight on all three tab icons so that the caller can highlight just the chosen
	 * one.
	 */
	private void setSelectionOff() {
		mImgList.setBackgroundResource(R.drawable.list_icon);
		mImgMap.setBackgroundResource(R.drawable.map_home_icon);
		mImgMessage.setBackgroundResource(R.drawable.message_icon);
	}

	/**
	 * Records which action the last check-in request made; it is read only by the check-in
	 * callback.
	 */
	private boolean isCheckIn;
	
	APIResponseListener apiResponseListenerCheckIn = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			if(isCheckIn)
			FireToast.makeToast(mContext, "You Checked In");
			else
				FireToast.makeToast(mContext, "You Checked Out");
		}

		@Override
		public void onError(String message) {
			FireToast.makeToast(mContext, message);

		}
	};
	
	private void setCheckIn(String lat,String longi) {

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_UPDATE_CHECK_IN_POSITION);
		BasicNameValuePair latPair = new BasicNameValuePair("Lati",
				lat + "");
		BasicNameValuePair longPair = new BasicNameValuePair("Long",
				longi + "");
		BasicNameValuePair idPair = new BasicNameValuePair("ID",
				mAppSettings.getCurrentUserId());

		param.add(commandPair);
		param.add(idPair);
		param.add(latPair);
		param.add(longPair);
		
		APICallTask mAPICallTask = new APICallTask(mContext,
				apiResponseListenerCheckIn, param, true);
		mAPICallTask.execute();
	}

	APIResponseListener apiResponseListenerLocationOnOff = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			JSONObject object = (JSONObject) profile;
			try {
				// The flag is flipped locally only after the server answers Success "True"; for
				// example, with the flag at "1" the request sent "0", and this branch then stores
				// "0" and shows gps_icon.
				if (object.getString("Success").equals("True")) {
					if (userDetails.getLocationOnOff().equals("1")) {
						userDetails.setLocationOnOff("0");
						mImgGPS.setBackgroundResource(R.drawable.gps_icon);
					} else {
						userDetails.setLocationOnOff("1");
						mImgGPS.setBackgroundResource(R.drawable.gps_icon_on);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			FireToast.makeToast(mContext, message);
		}
	};
	
	/**
	 * Sends the opposite of the current flag: when it is "1" the request carries "0", and any
	 * other value sends "1". userDetails is left unchanged here and is updated only by the success
	 * callback.
	 */
	private void setLocationOnOff() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = 
				new BasicNameValuePair(Constants.PARAM_COMMAND, 
						Constants.COMMAND_LOCATION_ON_OFF);
		BasicNameValuePair idPair = new BasicNameValuePair("id",
				mAppSettings.getCurrentUserId());
		
		String locOnOff;
		// userDetails is known to be non-null here, because only the dialog opened from the imgGPS
		// case calls this method, and that case checks it first.
		if (userDetails.getLocationOnOff().equals("1")) {
			locOnOff = "0";
		} else {
			locOnOff = "1";
		}
		
		BasicNameValuePair locationOnOffPair = new BasicNameValuePair("locationOnOff", locOnOff);
		
		param.add(commandPair);
		param.add(idPair);
		param.add(locationOnOffPair);
		
		APICallTask mAPICallTask = new APICallTask(mContext, apiResponseListenerLocationOnOff, param, true);
		mAPICallTask.execute();
	}
	
	private void loadMyProfile() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_DETAILS);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
		// Both ids are the current user's, so the profile-details command returns the user's own
		// profile.
		BasicNameValuePair oppIdPair = new BasicNameValuePair(
				Constants.PARAM_OPPID, mAppSettings.getCurrentUserId());
		
		param.add(commandPair);
		param.add(myIdPair);
		param.add(oppIdPair);

		APICallTask mAPICallTask = new APICallTask(mContext, 
				apiResponseListenerMyProfile, param, true);
		mAPICallTask.execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The unread marker takes priority; the highlighted icon is shown only when there are no
		// unread messages and the chat list is open.
		if (mAppSettings.getMessageUnread()) {
			mImgMessage.setBackgroundResource(R.drawable.message_icon_r);
		} else if (mListViewChatHistory.getVisibility() == View.VISIBLE) {
			mImgMessage.setBackgroundResource(R.drawable.message_icon_on);
		} else {
			mImgMessage.setBackgroundResource(R.drawable.message_icon);
		}
	}
	
	APIResponseListener apiResponseListenerMyProfile = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			try {
				JSONObject object = (JSONObject) profile;
				Gson gson = new Gson();
				// Only the "Members" object of the reply is mapped onto Member; a missing key
				// throws JSONException, which is caught below, and then the member list is not
				// loaded.
				userDetails = gson.fromJson(object.getJSONObject(
								"Members").toString(),
						Member.class);
				if (userDetails.getLocationOnOff().equals("1")) {
					mImgGPS.setBackgroundResource(R.drawable.gps_icon_on);
				} else {
					mImgGPS.setBackgroundResource(R.drawable.gps_icon);
				}
				
				if (mAppSettings.getMessageUnread()) {
					mImgMessage.setBackgroundResource(R.drawable.message_icon_r);
				} else {
					mImgMessage.setBackgroundResource(R.drawable.message_icon);
				}
				
				
				// Publishes the profile through a static field so that other screens can read it
				// without fetching it again.
				AppSettings.userDetails = userDetails;
				mAppSettings.setCurrentUserprofilepic(userDetails
						.getCoverPic());
				
				Log.d("test","cover pic"+userDetails.getCoverPic());
				mAppSettings.setCurrentUserZodiac(userDetails.getZodiac());
				// The server location replaces the seeded GPS location only when the profile
				// carries a latitude.
				if (!TextUtils.isEmpty(userDetails.getLati())) {
					mAppSettings.setCurrentUserLocation(userDetails.getLati(), userDetails.getLong());
				}
				// Chained here so that the member list is requested only after the profile has
				// loaded.
				loadMembers();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
		}
	};
	
	// API for get all the Registered Profiles against Match And UnMatch
	
	/**
	 * Profiles loading available from database.
	 */
	private void loadMembers() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_USERLIST);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, mAppSettings.getCurrentUserId());

		param.add(commandPair);
		param.add(myIdPair);

		APICallTask mAPICallTask = new APICallTask(mContext,
				apiResponseListenerProfiles, param, true);
		mAPICallTask.execute();

	}

	APIResponseListener apiResponseListenerProfiles = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			JSONObject object = (JSONObject) profile;
			Log.e("test", "success" + object.toString());
			Gson gson = new Gson();
			MatchFind mMatchFind = gson.fromJson(object.toString(),
					MatchFind.class);
			// The whole reply is mapped onto MatchFind, and its member list becomes the backing
			// list for both the list view and the map pins.
			mMembers = mMatchFind.getMembers();
			MatchAdapter mAdapter = new MatchAdapter(mContext, mMembers);
			mListViewMatchProfile.setAdapter(mAdapter);
		}

		@Override
		public void onError(String message) {
			// A toast appears only when the error message is empty; non-empty messages are not
			// shown.
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	/**
	 * Builds the pin bitmaps off the UI thread and passes each finished MarkerOptions to the UI
	 * thread, where it is added to the map.
	 */
	private void loadMembersOnMap() {
		new AsyncTask<Object, Object, Object>() {
			Dialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(mContext);
				mDialog.setCancelable(false);
				mDialog.show();
				mDialog.setContentView(R.layout.custom_progress_dailog);
				mDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected Object doInBackground(Object... params) {
				
				// The two gender default pins are built once, without a photo path, and reused for
				// every member whose cover image is not stored locally.
				Bitmap defaultBitmapMale = IOUtils.crateMapPinImage(mContext, "", "male");
				Bitmap defaultBitmapFeMale = IOUtils.crateMapPinImage(mContext, "", "female");

				for (int i = 0; i < mMembers.size(); i++) {
					Member member = mMembers.get(i);
					Bitmap defaultBitmap;
					// Any gender other than "male", compared without case, gets the female default
					// pin.
					if (member.getGender().equalsIgnoreCase("male")) {
						defaultBitmap = defaultBitmapMale;
					} else {
						defaultBitmap = defaultBitmapFeMale;
					}
					
					// Members without a check-in latitude get no pin, so the marker and member
					// lists only hold members who have checked in.
					if (!TextUtils.isEmpty(member.getCheckInLat())) {
						LatLng latlng = new LatLng(Double.parseDouble(member.getCheckInLat()),
								Double.parseDouble(member.getCheckInLong()));
						// Looks for the member's cover image in the local cover folder; a photo
						// pin is built only if that file already exists, and nothing is downloaded
						// here.
						File file = FileUtils.getImageFileForUrl(mContext, Constants.FILE_BASE_URL
								+ member.getDefaultCover(),
								Constants.folder_cover);
						if (file.exists()) {
							
							Bitmap myBitmap = IOUtils.crateMapPinImage(mContext, file.getPath(), member.getGender());
							MarkerOptions markerIcon = new MarkerOptions().position(latlng)
									.title(member.getName())
									.icon(BitmapDescriptorFactory.fromBitmap(myBitmap));
							// The marker and its member are passed together so that
							// onProgressUpdate can add them to the parallel lists at the same
							// index.
							publishProgress(markerIcon, member);
						} else {
							MarkerOptions markerIcon = new MarkerOptions().position(latlng)
									.title(member.getName())
									.icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap));
							publishProgress(markerIcon, member);
						}
					} else {
						Log.e("test", "lat long is empty" + member.getLati());
					}
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Object... values) {
				// Runs on the UI thread, which GoogleMap requires for addMarker; the returned
				// Marker is kept so that a tapped info window can be traced back to its member.
				mListMarkers.add(mMap.addMarker((MarkerOptions) values[0]));
				mMembersPinedIntoMap.add((Member) values[1]);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				mDialog.cancel();
			}
		}.execute("");
	}
	
	/**
	 * Loads the chat history of the current user.
	 */
	private void loadChattingHistory() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_CHATHISTORY);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
		param.add(commandPair);
		param.add(myIdPair);

		APICallTask mAPICallTask = new APICallTask(mContext,
				apiResponseListenerChattingHistory, param, true);
		mAPICallTask.execute();

	}

	APIResponseListener apiResponseListenerChattingHistory = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			JSONObject object = (JSONObject) profile;
			Log.e("test", "success" + object.toString());
			Gson gson = new Gson();
			MatchFind mMatchFind = gson.fromJson(object.toString(),
					MatchFind.class);
			// The history reply uses the same MatchFind shape as the member list, and its members
			// become the rows of the chat-history list.
			mMembersHistory = mMatchFind.getMembers();
			ChatHistoryAdapter mChatHistoryAdapter = new ChatHistoryAdapter(mContext, mMembersHistory);
			mListViewChatHistory.setAdapter(mChatHistoryAdapter);
			Log.e("test", "success" + mMatchFind.getSuccess());
		}

		@Override
		public void onError(String message) {			
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Uses which list is visible to decide which backing list the position indexes into.
		if (mListViewMatchProfile.getVisibility() == View.VISIBLE) {
			String oppId = mMembers.get(position).getId();
			startActivity(new Intent(mContext, OppUserProfileActivity.class)
					.putExtra(Constants.INTENT_ID, oppId).putExtra("member", mMembers.get(position)));
		} else {
			// Opens the chat with the chosen member, passing their id, cover picture and block
			// status from the history entry.
			startActivity(new Intent(this, ChattingListActivity.class)
					.putExtra(Constants.INTENT_ID, mMembersHistory.get(position).getId())
					.putExtra(Constants.INTENT_OPPUSER_PROFILE_PIC, 
												mMembersHistory.get(position).getDefaultCover())
					.putExtra(Constants.INTENT_BLOCK, mMembersHistory.get(position).getBlock()));
		}
	}

	/**
	 * Handles only the first fix: it centres the map if it is loaded, stops all location updates,
	 * then saves the coordinates and sends them to the server. For example, a fix at 12.5, 77.25
	 * is stored and sent as "12.5" and "77.25".
	 */
	@Override
	public void onLocationChanged(Location location) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location.getLongitude()), 15);
		if (mMap != null) {
			mMap.animateCamera(cameraUpdate);
		}
		mLocationManager.removeUpdates(this);
		mAppSettings.setCurrentUserLocation(location.getLatitude()+"", location.getLongitude()+"");
		doLocationUpdate(location.getLatitude() + "", location.getLongitude() + "");
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// The tapped marker's position in mListMarkers is also its member's position in
			// mMembersPinedIntoMap, because both lists are filled together.
			int index = mListMarkers.indexOf(marker);
			String oppId = mMembersPinedIntoMap.get(index).getId();
			// A pin that belongs to the current user opens the user's own profile screen rather
			// than the other-user profile screen.
			if (mAppSettings.getCurrentUserId().equalsIgnoreCase(oppId)) {
				startActivity(new Intent(mContext, ProfileActivity.class));
			} else {
				startActivity(new Intent(mContext, OppUserProfileActivity.class)
				.putExtra(Constants.INTENT_ID, oppId)
				.putExtra(Constants.INTENT_KEY_MEMBER, mMembersPinedIntoMap.get(index)));
			}
		}
	};
}

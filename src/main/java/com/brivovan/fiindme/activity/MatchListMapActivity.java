/*
 * Fetches the member list for the current user id and shows it in a list that can be toggled to
 * map pins, after onCreate confirms Google Play services is available. The response listener fills
 * mMembers and the list adapter; the first switch to the map builds one marker per member that has
 * check-in coordinates, adding each marker and its member to two parallel lists at the same index.
 * Info-window clicks use those lists to map a marker back to its member and open a profile. The
 * map toggle also asks the network provider for a location and centers the camera on the last
 * known fix or on the first update.
 */
package com.brivovan.fiindme.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.adapter.MatchAdapter;
import com.brivovan.fiindme.entity.MatchFind;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.IOUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MatchListMapActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationListener {

	/**
	 * Zero time and distance thresholds pass on network updates as often as the provider sends
	 * them; each camera-moving path removes updates right after the first move.
	 */
	private static final long MIN_TIME = 0;
	private static final float MIN_DISTANCE = 0;
	private Context mContext;
	private ListView mList;
	private LinearLayout mLyListMap;
	private GoogleMap mMap;
	private ArrayList<Member> mMembers = new ArrayList<Member>();
	/**
	 * Parallel to mListMarkers: loadMembersPin adds to both in the same step, so index i here is
	 * the member for marker i there.
	 */
	private ArrayList<Member> mMembersPinedIntoMap = new ArrayList<Member>();
	private ArrayList<Marker> mListMarkers = new ArrayList<Marker>();
	private AppSettings mAppSettings;
	private ProgressDialog mDialog; 
	private LocationManager mLocationManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_list_map);
		mContext=this;
		mList = (ListView)findViewById(R.id.listMatchProfiles);
		mList.setOnItemClickListener(this);
		mLyListMap = (LinearLayout)findViewById(R.id.lyToggle);
		mLyListMap.setOnClickListener(this);

		// The map, settings and member request are set up only on SUCCESS; otherwise the activity
		// shows a toast and finishes, and later handlers that use mMap or mAppSettings rely on
		// this branch having run.
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if(available == ConnectionResult.SUCCESS) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			mAppSettings = new AppSettings(mContext);
			mMap.setOnInfoWindowClickListener(infoWindowClickListener);
			loadMembers();
		} else {
			Toast.makeText(mContext, "Please install or update google play services to use map.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			Log.d("test", "mListMarkers"+mListMarkers.size()+" mMembersPinedIntoMap"+mMembersPinedIntoMap.size());
			// The marker's position in mListMarkers is also its member's position in
			// mMembersPinedIntoMap.
			int pos = mListMarkers.indexOf(marker);
			String id = mMembersPinedIntoMap.get(pos).getId();
			// The current user's own pin opens ProfileActivity; any other id opens the other-user
			// profile with both the id and the member object as extras.
			if(mAppSettings.getCurrentUserId().equalsIgnoreCase(id)) {
				startActivity(new Intent(mContext, ProfileActivity.class));
			} else {
				startActivity(new Intent(mContext, OppUserProfileActivity.class).putExtra(Constants.INTENT_ID, id).putExtra(Constants.INTENT_KEY_MEMBER, mMembersPinedIntoMap.get(pos)));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			startActivity(new Intent(mContext, ProfileActivity.class));
			finish();
			break;
		case R.id.btnSettings:
			startActivity(new Intent(mContext, SettingsActivity.class));
			finish();
			break;
		case R.id.btnList:
			mLyListMap.setBackgroundResource(R.drawable.list_toggle_on);
			mList.setVisibility(View.VISIBLE);
			break;
		case R.id.btnMap:
			// Pins are built only while mMembersPinedIntoMap is empty, so later map toggles reuse
			// the markers already added.
			if(mMembersPinedIntoMap.size()==0) {
				new LoadMarkersTask().execute();
			} 
			mList.setVisibility(View.GONE);
			mMap.setMyLocationEnabled(true);
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Updates are requested before the cached fix is read; if a fix exists the camera
			// moves at zoom 15 and updates are removed at once, otherwise onLocationChanged moves
			// it at zoom 17 on the first fix.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(myLocation!=null){
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 15);
				mMap.animateCamera(center);
				mLocationManager.removeUpdates(this);
				Log.e("test", "Last location is "+mLocationManager);
			} else {
				Log.e("test", "Last location is not null.");
			}

			break;
		}
	}

	/**
	 * Compares each member's stored latitude and longitude strings, ignoring case, with the
	 * position's coordinates turned into strings by concatenation, and returns the first match's
	 * id or null. For example, 12.5 becomes "12.5", which matches a stored "12.5" but not "12.50".
	 */
	private String getMarkerClickPositionId(LatLng position) {
		String id = null;
		for (int i = 0; i < mMembers.size(); i++) {
			Member m = mMembers.get(i);
			String lat = ""+position.latitude;
			String lng = ""+position.longitude;

			if(lat.equalsIgnoreCase(m.getLati()) && lng.equalsIgnoreCase(m.getLong())){
				id = m.getId();
				break;
			}

		}

		return id;
	}

	/**
	 * Adds a marker for each member with a non-empty check-in latitude. The icon comes from the
	 * cached cover image file when it exists and decodes; otherwise it is the gender default pin
	 * built once before the loop. Any gender other than "male" (case ignored) gets the female pin.
	 * An exception for one member, such as a parse failure, is printed and the loop moves on to
	 * the next member.
	 */
	private void loadMembersPin() {
		mLyListMap.setBackgroundResource(R.drawable.map_toggle_on);
		Bitmap defaultBitmapMale = IOUtils.crateMapPinImage(mContext, "","male");
		Bitmap defaultBitmapFeMale = IOUtils.crateMapPinImage(mContext, "","female");
		for (int i = 0; i < mMembers.size(); i++) {
			Member m = mMembers.get(i);
			Bitmap defaultBitmap ;
			if(m.getGender().equalsIgnoreCase("male")){
				defaultBitmap = defaultBitmapMale;
			} else {
				defaultBitmap = defaultBitmapFeMale;
			}
			try {
				if(!TextUtils.isEmpty(m.getCheckInLat())) {
					LatLng position = new LatLng(Double.parseDouble(m.getCheckInLat()), Double.parseDouble(m.getCheckInLong()));
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and height; the decoded bitmap is only
					// checked for null, and the pin image is built from the file path.
					options.inSampleSize = 2;
					if(!TextUtils.isEmpty(m.getDefaultCover())){
						File file = FileUtils.getImageFileForUrl(this, Constants.FILE_BASE_URL+m.getDefaultCover(),Constants.folder_cover);
						if(file.exists()){
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
							if(bitmap != null){
								Bitmap markerPinImg = IOUtils.crateMapPinImage(mContext, file.getPath(),m.getGender());
								MarkerOptions markerOption = new MarkerOptions().position(position).title(m.getName()).icon(BitmapDescriptorFactory.fromBitmap(markerPinImg));
								mListMarkers.add(mMap.addMarker(markerOption));
								mMembersPinedIntoMap.add(m);
							} else {
								mListMarkers.add(mMap.addMarker(new MarkerOptions().position(position).title(m.getName()).icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap))));
								mMembersPinedIntoMap.add(m);
							}
						}  else {
							mListMarkers.add(mMap.addMarker(new MarkerOptions().position(position).title(m.getName()).icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap))));
							mMembersPinedIntoMap.add(m);
						}
					}  else {
						mListMarkers.add(mMap.addMarker(new MarkerOptions().position(position).title(m.getName()).icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap))));
						mMembersPinedIntoMap.add(m);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes mMembers directly, since the adapter was built from that same list in
		// the response listener.
		String id = mMembers.get(position).getId();
		startActivity(new Intent(mContext,OppUserProfileActivity.class).putExtra(Constants.INTENT_ID, id).putExtra("member", mMembers.get(position)));
	}


	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			// The response is cast to JSONObject and mapped onto MatchFind by Gson; its member
			// list replaces mMembers and becomes the list adapter's data.
			JSONObject json = (JSONObject)profile;
			Log.e("test", "success"+json.toString());
			Gson gson = new Gson();
			MatchFind mf = gson.fromJson(json.toString(), MatchFind.class);
			mMembers = mf.getMembers();
			MatchAdapter madpt = new MatchAdapter(mContext, mMembers);
			mList.setAdapter(madpt);
			Log.e("test", "success"+mf.getSuccess());
		}
		@Override
		public void onError(String error) {
			// A toast appears only when the error string is empty; a non-empty error produces no
			// message here.
			if(TextUtils.isEmpty(error)){
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Builds the request from the user-list command and the current user id, then executes it with
	 * apiResponseListenerLogin receiving the result.
	 */
	private void loadMembers() {
		ArrayList<NameValuePair>  parametersList = new ArrayList<NameValuePair>();
		BasicNameValuePair commandUserlist = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_USERLIST);
		BasicNameValuePair myid = new BasicNameValuePair(Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
		parametersList.add(commandUserlist);
		parametersList.add(myid);
		APICallTask mLoginTask = new APICallTask(mContext, apiResponseListenerLogin, parametersList,true);
		mLoginTask.execute();
	}

	/**
	 * Shows a non-cancelable progress dialog while pins are built. doInBackground only publishes
	 * progress, so loadMembersPin runs in onProgressUpdate on the UI thread, where map markers can
	 * be added; onPostExecute then closes the dialog.
	 */
	class LoadMarkersTask extends AsyncTask<Object, Object, Object>{
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.show();
			mDialog.setContentView(R.layout.custom_progress_dailog);
		}


		@Override
		protected Object doInBackground(Object... params) {
			publishProgress("");
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			loadMembersPin();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mDialog.cancel();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map toggle may have left the listener waiting for a first fix.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Centers on the new fix at zoom 17 and stops updates, so only the first delivered fix
		// moves the camera.
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()), 17);
		mMap.animateCamera(center);
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

}

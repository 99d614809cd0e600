/*
 * Shows one member's position on a Google map. onCreate checks that Google Play services are
 * available and finishes with a toast if they are not; otherwise init takes the map from the
 * layout's fragment. If a Member extra is present, loadMembersPin adds a single marker for that
 * member. The pin image comes from IOUtils.crateMapPinImage: it uses the member's cached default
 * cover picture when that file exists and decodes, and an empty path otherwise, always with the
 * member's gender. Home and settings clicks start the matching screen and close this one.
 */
package com.brivovan.fiindme.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.IOUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;

public class MapActivity extends FragmentActivity implements View.OnClickListener {
    private Context mContext;
    private GoogleMap mMap;
    /**
     * Each marker added by loadMembersPin is appended here; one call adds at most one marker.
     */
    private ArrayList<Marker> mListMarkers = new ArrayList<Marker>();
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_map);
        mContext=MapActivity.this;
        // Checked before init because the map fragment needs Play services; on any status other
        // than SUCCESS the activity closes.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            init();
        } else {
            Toast.makeText(mContext, "Please install or update google play services to use map.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void init(){
        mMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Without the member extra the map is left with no marker and no camera move.
        if (getIntent().hasExtra(Constants.INTENT_KEY_MEMBER)) {
            final Member member = (Member) getIntent().getSerializableExtra(Constants.INTENT_KEY_MEMBER);
            loadMembersPin(member);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btnHome:
                startActivity(new Intent(mContext, ProfileActivity.class));
                finish();
                break;
            case R.id.btnSettings:
                startActivity(new Intent(mContext, SettingsActivity.class));
                finish();
                break;
        }
    }
    private void loadMembersPin(final Member member) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // No marker is added when the latitude string is null or empty. A non-numeric
                // latitude or longitude makes parseDouble throw NumberFormatException on the
                // background thread.
                if (!TextUtils.isEmpty(member.getLati())) {
                    final LatLng mPointForPin = new LatLng(Double.parseDouble(member.getLati()),
                            Double.parseDouble(member.getLong()));
                    // Map and marker calls must run on the main thread, so building the pin and
                    // adding the marker are posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Built with an empty path first; it is the fallback pin for every
                            // branch below that cannot use the cover picture.
                            Bitmap defaultPinBitmap = IOUtils.crateMapPinImage(mContext, "", member.getGender());
                            Log.d("test", "Points on map" + mPointForPin);
                            if (!TextUtils.isEmpty(member.getDefaultCover())) {
                                Log.d("test", "Points on map profile" + member.getDefaultCover());
                                // Only the locally cached cover file is checked here; nothing is
                                // downloaded, so a picture not yet cached falls back to the
                                // default pin.
                                File iconCover = FileUtils.getImageFileForUrl(mContext, Constants.FILE_BASE_URL + member.getDefaultCover(), Constants.folder_cover);
                                if (iconCover.exists()) {
                                    // The decode only confirms the file is a readable image; the
                                    // pin itself is built again from the file path by
                                    // crateMapPinImage.
                                    Bitmap bmImg = BitmapFactory.decodeFile(iconCover.getPath());
                                    if (bmImg != null) {
                                        Bitmap mapPinBitmap = IOUtils.crateMapPinImage(mContext, iconCover.getPath(), member.getGender());
                                        mListMarkers.add(mMap.addMarker(new MarkerOptions()
                                                .position(mPointForPin)
                                                .title(member.getName())
                                                .icon(BitmapDescriptorFactory.fromBitmap(mapPinBitmap))));
                                        // Every branch centres the camera on the member's point at
                                        // zoom level 11.
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPointForPin, 11));
                                    } else {
                                        mListMarkers.add(mMap.addMarker(new MarkerOptions()
                                                .position(mPointForPin)
                                                .title(member.getName())
                                                .icon(BitmapDescriptorFactory.fromBitmap(defaultPinBitmap))));
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPointForPin, 11));
                                    }
                                } else {
                                    mListMarkers.add(mMap.addMarker(new MarkerOptions()
                                            .position(mPointForPin)
                                            .title(member.getName())
                                            .icon(BitmapDescriptorFactory.fromBitmap(defaultPinBitmap))));
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPointForPin, 11));
                                }
                            } else {
                                mListMarkers.add(mMap.addMarker(new MarkerOptions()
                                        .position(mPointForPin)
                                        .title(member.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(defaultPinBitmap))));
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPointForPin, 11));
                            }
                        }
                    });
                }
                return null;
            }
        }.execute("");
    }
}

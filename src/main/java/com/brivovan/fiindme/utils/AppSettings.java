/*
 * Wraps the app's private "FiindMeApp" SharedPreferences with typed getters and setters for the
 * current user id, zodiac, location, profile picture, GCM registration id, video and image URIs,
 * and the first-use and unread-message flags. Each setter writes through the instance's editor and
 * commits immediately. The help-screen flags live in a separate "help" preferences file, so
 * logout, which clears only the main file, leaves them in place. Two static helpers choose where a
 * captured JPEG is written, depending on whether external storage is mounted.
 */
package com.brivovan.fiindme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.brivovan.fiindme.entity.Member;

import java.io.File;

public class AppSettings {

	public static String mSharedPrefName = "FiindMeApp";
   public static String mKeyProfileVideo = "selected_video";
	 public static String mKeySelectedProfile = "selected_profile";
	 public static String mKeySelectedCover = "selceted_cover";
	 public static String mKeyIsFirstTimeAppUse = "app_first_time";
	 
	 public static String mKeyProfilePic1 = "key_profile_pic1";
	 public static String mKeyProfilePic2 = "key_profile_pic2";
	 public static String mKeyProfilePic3 = "key_profile_pic3";
	 public static String mKeyProfilePic4 = "key_profile_pic4";
	 public static String mKeyProfilePic5 = "key_profile_pic5";
	 
	 public static String mKeyCoverPic1 = "key_cover_pic1";
	 public static String mKeyCoverPic2 = "key_cover_pic2";
	 public static String mKeyCoverPic3 = "key_cover_pic3";
	 public static String mKeyCoverPic4 = "key_cover_pic4";
	 public static String mKeyCoverPic5 = "key_cover_pic5";
	 
	 public static String LATITUDE = "lat";
	 public static String LONGITUDE = "lon";
	 public static String mVideo = "video";
	 public static  String GCM_REGID = "gcm_regid";
	 public static  String USER_ZODIAC = "user_zodiac";
	 public static  String USER_PROFILE_PIC = "user_profilepic";
	 /**
	  * Static, so all instances share it; nothing in this class reads or writes it.
	  */
	 public static  Member userDetails;
	 public static String KEY_UNREAD_MESSAGE = "unread_message";
      private String TAG = "AppSettings";
	 private String mKeyCurrentUser = "key_current_login_user";

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	Context context;
	/**
	 * One editor is created per instance. Separate instances share the same preferences file but
	 * each has its own editor.
	 */
	public AppSettings(Context con) {
		mPreferences = con.getSharedPreferences(mSharedPrefName,
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		context = con;
	}

	

	/**
	 * Return file for Image Capture
	 */
	public static File getFileForImageCapture(Context context) {
		// With external storage mounted, the file is temp.jpg at the storage root. Otherwise it
		// goes under the app's data directory in an "images" folder, which is created here. Each
		// call returns the same path, so a new capture replaces the previous one.
		File file;
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
		} else {
			file = new File("/data/data/" + context.getPackageName() + "/"
					+ "images" + "/temp.jpg");
			file.getParentFile().mkdirs();
		}
		return file;
	}
	
	
	/**
	 * Return file for Image Capture
	 */
	public static File getFileForImageCapture(Context context,String fileName) {
		// The caller passes a name without an extension and ".jpg" is appended; for example,
		// "cover1" becomes "<root>/cover1.jpg".
		File file;
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/"+ fileName +".jpg");
		} else {
			file = new File("/data/data/" + context.getPackageName() + "/"
					+ "images" + "/"+ fileName +".jpg");
			file.getParentFile().mkdirs();
		}
		return file;
	}
	
	/**
	 * Builds a per-user key such as "selected_profile_42"; when no user id is stored, it becomes
	 * "selected_profile_null".
	 */
	public String getCurrentUserProfileKey(){
		return mKeySelectedProfile +"_"+getCurrentUserId();
	}
	
	public String getCurrentUserCoverKey(){
		return mKeySelectedCover +"_"+getCurrentUserId();
	}
	
	public void setCurrentUserIId(String userId){
		mEditor.putString(mKeyCurrentUser, userId);
		// commit writes synchronously, so the value is on disk when this method returns.
		mEditor.commit();
	}

	public String getCurrentUserId(){
		return mPreferences.getString(mKeyCurrentUser, null);
	}
	
	
	
	public void setMessageUnread(boolean value){

		mEditor.putBoolean(KEY_UNREAD_MESSAGE, value);
		mEditor.commit();
	}
	
	/**
	 * Same effect as setMessageUnread(false).
	 */
	public void setMessageRead(){

		mEditor.putBoolean(KEY_UNREAD_MESSAGE,false);
		mEditor.commit();
	}
	
	public boolean getHomeHelpRead(){
		// The help flags use their own "help" file, opened on each call, so clearing the main
		// preferences does not reset them.
		SharedPreferences myPreferences = context.getSharedPreferences("help", Context.MODE_PRIVATE); 
		return myPreferences.getBoolean("home_help", false);
	}
	public void  setHomeHelpRead(boolean read){
		SharedPreferences myPreferences=
		         context.getSharedPreferences("help",Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = myPreferences.edit();
		myEditor.putBoolean("home_help",read);
		myEditor.commit();
	}
	
	public boolean getEditProfileHelpRead(){
		SharedPreferences myPreferences = context.getSharedPreferences("help", Context.MODE_PRIVATE); 
		return myPreferences.getBoolean("edit_help", false);
	}
	public void  setEditProfileHelpRead(boolean read){
		SharedPreferences myPreferences=
		         context.getSharedPreferences("help",Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = myPreferences.edit();
		myEditor.putBoolean("edit_help",read);
		myEditor.commit();
	}
	
	public boolean getMessageUnread(){
      return mPreferences.getBoolean(KEY_UNREAD_MESSAGE, false);
	}
	
	/**
	 * The key is free-form, such as one of the picture key constants above or a per-user key from
	 * getCurrentUserProfileKey; a null URI removes the entry.
	 */
	public void setImage(String key,String URI){
		Log.d("test", "Key" + key  +" Uri:" + URI);
		mEditor.putString(key, URI);
		mEditor.commit();
	}

	public String getImage(String key){
		return mPreferences.getString(key, null);
	}
	
	public void setVideo(String URI){
		Log.e(TAG, "setVideo"+URI);
		mEditor.putString(mVideo, URI);
		mEditor.commit();
	}

	public String getVideo(){
		Log.e(TAG, "getVideo"+mPreferences.getString(mVideo, null) );
		return mPreferences.getString(mVideo, null);
	}

	/**
	 * Requires a stored user id; if none is stored, getCurrentUserId returns null and this call
	 * throws NullPointerException.
	 */
	public boolean isCurrentUserIsLoginUser(String currentId){
		return getCurrentUserId().equalsIgnoreCase(currentId);
	}

	public void setGCMRegId(String regId) {
	    Log.d(TAG, "GCM setGCMRegId");
		mEditor.putString(GCM_REGID, regId);
		mEditor.commit();
	}

	public String getGCMRegId() {
		Log.d(TAG, "GCM getGCMRegId");
		// Defaults to an empty string instead of null, unlike the other string getters;
		// RegisterGCM stores the id here.
		return mPreferences.getString(GCM_REGID, "");
	}
	
	public  void setCurrentUserZodiac(String zodiac){
		mEditor.putString(USER_ZODIAC,zodiac);
		mEditor.commit();
	}
	
	public  void setCurrentUserLocation(String lat,String lon){
		mEditor.putString(LATITUDE,lat);
		mEditor.putString(LONGITUDE,lon);
		mEditor.commit();
	}
	
	public double getCurrentUserLat(){
		// Defaults to "0", so with no stored location this returns 0.0; a stored value that is not
		// numeric throws NumberFormatException.
		double lat = Double.parseDouble(mPreferences.getString(LATITUDE, "0"));
		return lat;
	}
	
	public double getCurrentUserLon(){
		double lon = Double.parseDouble(mPreferences.getString(LONGITUDE, "0"));
		return lon;
	}


	public String getCurrentUserZodiac(){
		return mPreferences.getString(USER_ZODIAC,null);
	}
	
	public  void setCurrentUserprofilepic(String profilepic){
		mEditor.putString(USER_PROFILE_PIC,profilepic);
		mEditor.commit();
	}


	public String getCurrentUserprofilepic(){
		return mPreferences.getString(USER_PROFILE_PIC,null);
	}
	
	
	public void setAppFirstTimeUse(boolean appUse){
		mEditor.putBoolean(mKeyIsFirstTimeAppUse, appUse);
		mEditor.commit();
	}
	
	
	public boolean getAppFirstTimeUse(){
		// Returns true until setAppFirstTimeUse(false) is called.
		return mPreferences.getBoolean(mKeyIsFirstTimeAppUse, true);
	}
	
	public void logout(){
		// Removes every key in the main file, including the user id, GCM id, location and
		// first-use flag, so getAppFirstTimeUse returns true again afterwards.
		mEditor.clear();
		mEditor.commit();
	}
}

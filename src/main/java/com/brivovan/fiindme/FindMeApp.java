/*
 * Sets up process-wide state when the app starts: it hands SimpleFacebook a configuration with
 * five read permissions and a friends-only default audience, creates the chat message database
 * structure, and starts LocationUpdateService. Application.onCreate runs once per process, before
 * any of the app's activities, services or receivers are created, so these steps come before any
 * component that uses the configuration or the database.
 */
package com.brivovan.fiindme;

import android.app.Application;
import android.content.Intent;

import com.brivovan.fiindme.activity.LocationUpdateService;
import com.brivovan.fiindme.database.DBChatMessages;
import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

public class FindMeApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Create the list of permissions you application will use later
		Permission[] permissions = new Permission[] {
		    Permission.READ_STREAM,
		    Permission.EMAIL,
		    Permission.USER_PHOTOS,
		    Permission.USER_BIRTHDAY,
		    Permission.USER_LOCATION
		};

		// Initialize the Facebook SDK in your application
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		    .setAppId(APP_ID)
		    .setNamespace(APP_NAMESPACE)
		    .setPermissions(permissions)
		    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
		    .build();

		SimpleFacebook.setConfiguration(configuration);	
		DBChatMessages.createDatabaseStructure(getApplicationContext());
		
		startService(new Intent(getApplicationContext(), LocationUpdateService.class));
	}
	/**
	 * Application id and namespace given to the Facebook configuration builder in onCreate.
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_NAMESPACE = "fiindmeapplicaiton";
}

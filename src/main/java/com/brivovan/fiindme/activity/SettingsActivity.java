/*
 * Settings screen that sends each button tap through onClick to another screen, a share or email
 * chooser, the contact picker, a social invite or a server sign-out. A "finish" broadcast,
 * registered in onCreate and unregistered in onDestroy, closes it from elsewhere. The
 * SimpleFacebook instance is fetched in onResume, and every activity result is passed to it so its
 * login flow can complete; the contact pick comes back through the same onActivityResult under
 * PICK_CONTACTS. Sign-out first posts a command to the server through APICallTask and clears local
 * login state only in the success callback.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	
	private AppSettings	mAppSettings;
	
	private SimpleFacebook mSimpleFacebook;
	 /**
	  * Request code that tags the contact-picker result so onActivityResult can tell it apart from
	  * results meant for SimpleFacebook.
	  */
	 private final int PICK_CONTACTS=10;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		this.mContext = this;
		this.mAppSettings = new AppSettings(mContext);
		
		// Any sender broadcasting the action "finish" closes this screen; the matching
		// unregisterReceiver call is in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("finish"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(finishReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onClick and onActivityResult both read this field, so they rely on onResume having run
		// first.
		mSimpleFacebook= SimpleFacebook.getInstance(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a flag is saved, not the object; onRestoreInstanceState uses it to fetch the
		// instance again.
		if(mSimpleFacebook != null)
			outState.putBoolean("fb", true);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.getBoolean("fb"))
			mSimpleFacebook= SimpleFacebook.getInstance(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFacebook:
			// When already logged in the invite dialog opens at once; otherwise login starts, and
			// onLoginListener.onLogin sends the same invite once it succeeds, so one tap leads to
			// an invite either way.
			if(mSimpleFacebook.isLogin()){
				mSimpleFacebook.invite("I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL, onInviteListener, null);
			}else{
				mSimpleFacebook.login(onLoginListener);
			}
			
			break;

		case R.id.btnMyProfile:
			Intent intentProfile = new Intent(mContext, ProfileActivity.class);
			startActivity(intentProfile);
			break;

		case R.id.btnEditProfile:
			Intent 	intent	= new Intent(mContext, EditProfileActivity.class);
			startActivity(intent);
			break;

		case R.id.btnEditQuiz:
			Intent intentEdit = new Intent(mContext, QuestionsListActivity.class);
			startActivity(intentEdit);
		
			break;

		case R.id.btnPhoneBook:
			
			 // Opens the system contact picker; the chosen contact's URI returns to
			 // onActivityResult under PICK_CONTACTS.
			 Intent intentContacts = new Intent(Intent.ACTION_PICK,
			            ContactsContract.Contacts.CONTENT_URI);
			 startActivityForResult(intentContacts, PICK_CONTACTS);
			
			break;

		case R.id.btnFAQ:
			startActivity(new Intent(mContext, FAQActivity.class));
			break;

		case R.id.btnShareSocialMedia:
			
			shareSocialMedia("FiindMe", 
					"I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL);
			break;

		case R.id.btnContactUs:
			// Opens a chooser of apps that handle mailto, with the subject prefilled.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "support@app.example", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Fiind Me Contact");
			startActivity(Intent.createChooser(emailIntent, "Contact Us"));
			
			break;

		case R.id.btnHome:
			Intent intentHome = new Intent(mContext, HomeActivity.class);
			startActivity(intentHome);
			// Finishing here means Back from the home screen does not return to this instance.
			finish();
			break;

		case R.id.btnSignOut:
			
			signOut();

			break;

		default:
			break;
		}
	}

	/**
	 * Builds the sign-out command with the current user id and hands it to APICallTask; nothing
	 * local is cleared here, since the outcome arrives in apiResponseListenerSingOut.
	 */
	private void signOut() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair commandPair = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_SING_OUT);
		NameValuePair myIdPair = new BasicNameValuePair(Constants.PARAM_MYID,
				mAppSettings.getCurrentUserId());

		params.add(commandPair);
		params.add(myIdPair);

		APICallTask task = new APICallTask(mContext, apiResponseListenerSingOut, params, true);
		task.execute();
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		// Every result goes to SimpleFacebook first, so its login result is handled even though
		// the switch below only knows PICK_CONTACTS.
		mSimpleFacebook.onActivityResult(this, reqCode, resultCode, data);
		
	    switch (reqCode) {
	    case (PICK_CONTACTS) :
	    	
	      if (resultCode == Activity.RESULT_OK) {
	    	  
	    	  // Take the first phone number of the picked contact and open an SMS invite
	        String number = null;
	        try{
	            Uri result = data.getData();
	            // The picked contact URI ends in the contact id, which then filters the Phone
	            // table by CONTACT_ID.
	            String id = result.getLastPathSegment();
	            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { id }, null);
	            cursor.moveToFirst();
	            cursor.getColumnNames();

	            // The first row supplies the number; a contact with no phone numbers gives no row,
	            // number stays null and no SMS screen opens.
	            if (cursor.moveToFirst()) {
	            int  contactNumberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
	             number = cursor.getString(contactNumberColumnIndex);
	            }
	            cursor.close();
	            if (!TextUtils.isEmpty(number) ){
		              Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		              // Opens the messaging app with recipient and text prefilled through the
		              // address and sms_body extras.
		              smsIntent.setType("vnd.android-dir/mms-sms");
		              smsIntent.putExtra("address", number);
		              smsIntent.putExtra("sms_body","I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL);
		             
		              startActivity(smsIntent);                
	            	}
	            
	        }catch(Exception e){
	        	// Any exception during the lookup or the launch is only printed, and the screen
	        	// stays as it is.
	        	e.printStackTrace();
	        }
	        
	      }
	      break;
	    default:
	      break;
	    }
	  }
	
	
	/**
	 * Success starts BlankActivity with the sign-out flag and FLAG_ACTIVITY_CLEAR_TOP, then clears
	 * AppSettings and the SimpleFacebook session and closes this screen; on error only a toast
	 * appears and local login state is kept.
	 */
	APIResponseListener apiResponseListenerSingOut = new APIResponseListener() {
		
		@Override
		public void onSuccess(Object result) {

			Intent intentSignOut = new Intent(mContext, BlankActivity.class);
			intentSignOut.putExtra(Constants.INTENT_KEY_SINGOUT, true);
			intentSignOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSignOut);
			mAppSettings.logout();
			mSimpleFacebook.logout(null);
			finish();
		}
		
		@Override
		public void onError(String errorMessage) {
			
			// Shows the server's message when one came back, else a fixed fallback text.
			if (!TextUtils.isEmpty(errorMessage)) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Sign Out Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	

	/**
	 * Plain-text ACTION_SEND through a chooser, so the user picks any sharing app; subject and
	 * text travel in the standard extras.
	 */
	public void shareSocialMedia(String subject, String contentText) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
		startActivity(Intent.createChooser(sharingIntent, "Share"));
	}
	
	/************Closes this screen on the "finish" broadcast*************/
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		  
		@Override
		public void onReceive(Context arg0, Intent arg1) {
	
				SettingsActivity.this.finish();
		}
	};
	
	private String TAG ="FB";
	
	    /**
	     * Invite callbacks only log; none of them changes what the screen shows.
	     */
	    OnInviteListener onInviteListener = new OnInviteListener() {
        @Override
        public void onFail(String reason) {
            Log.w(TAG, reason);
        }

        @Override
        public void onException(Throwable throwable) {
        	Log.e(TAG, "Bad thing happened", throwable);
        }

        @Override
        public void onComplete(List<String> invitedFriends, String requestId) {
        	  Log.i(TAG, "Invitation was sent to " + invitedFriends.size()
                    + " users with request id " + requestId);
        }
        
        @Override
        public void onCancel() {
        	
        	  Log.i(TAG, "Canceled the dialog");
        }
    };
    
    /**
     * Used when the invite button is tapped while logged out; onLogin continues straight into the
     * invite.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {
		
		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		
		}
		
		@Override
		public void onLogin() {
			
			Log.i(TAG, "Logged in");
		        mSimpleFacebook.invite("I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL,
		        		onInviteListener, null);
		}
		
		@Override
		public void onFail(String arg0) {
			Log.w(TAG, arg0);
		}
		
		@Override
		public void onException(Throwable arg0) {
			Log.e(TAG, "Bad thing happened", arg0);
		}
		
		@Override
		public void onThinking() {
			
			Log.i(TAG, "In progress");
		}
	};
}

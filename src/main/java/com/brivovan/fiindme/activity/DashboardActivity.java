/*
 * Shows a one-time dashboard with three ways to go on: a Facebook login followed by an app invite,
 * picking a device contact to text an invite by SMS, and a quiz list. On later launches it starts
 * HomeActivity and finishes, but the first-login update request and the key-hash logging in
 * onCreate still run. Results from the contact picker and from Facebook both arrive in
 * onActivityResult. That method passes every result to SimpleFacebook first, then branches on the
 * request code. A "finish" broadcast closes the screen from elsewhere.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private AppSettings mAppSettings;
	/**
	 * Request code that marks the contact-picker result in onActivityResult; any other code falls
	 * to the default branch, which feeds the active Facebook Session.
	 */
	private final int PICK_CONTACTS = 10;
	/**
	 * Taken again in each onResume; onClick and onActivityResult read it, so they rely on onResume
	 * having run at least once.
	 */
	private SimpleFacebook mSimpleFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		mContext = this;
		mAppSettings = new AppSettings(mContext);
		// The stored first-use flag is cleared on the first run, so every later start takes the
		// else branch to HomeActivity.
		if (mAppSettings.getAppFirstTimeUse()) {
			mAppSettings.setAppFirstTimeUse(false);
		} else {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
		// Both calls run whichever branch was taken, even after finish() has been requested.
		doFirstLogin();
		getFacebookHashkey();

		// Paired with the unregister in onDestroy; a broadcast with action "finish" closes this
		// screen.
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

	/**
	 * Sends the update-first-login command for the stored current user id; the task shows
	 * "Sending..." and reports to apiResponseListenerLogin.
	 */
	private void doFirstLogin() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_Update_First_Login));
		param.add(new BasicNameValuePair(Constants.PARAM_ID, mAppSettings
				.getCurrentUserId()));
		APICallTask mCallTask = new APICallTask(mContext,
				"Sending...", apiResponseListenerLogin, param,
				true);
		mCallTask.execute();
	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			// The reply's "Success" value is read but not used; a reply without that key only
			// prints the JSONException, and onError ignores failures.
			try {
				JSONObject jObj = (JSONObject) profile;
				jObj.getString("Success");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume with this activity as argument, before any button or result can
		// use it.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFacebook:
			// The login result goes to onLoginListener, whose onLogin sends the invite.
			mSimpleFacebook.login(onLoginListener);

			break;
		case R.id.btnContact:
			// Opens the system contact picker; the chosen contact's URI comes back in
			// onActivityResult under PICK_CONTACTS.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACTS);
			break;
		case R.id.btnQuiz:
			// Opening the quiz list also finishes the dashboard, so back does not return here.
			startActivity(new Intent(mContext, QuestionsListActivity.class));
			finish();
			break;
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			String token = session.getAccessToken();
			if (token != null) {
				Log.e("test", "token received");
				sendRequestDialog();
				}
		}
	};

	private void fbConnectNew() {
		Session session = new Session(mContext);
		Session.setActiveSession(session);

		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("user_birthday");
		permissions.add("user_location");
		permissions.add("user_hometown");
		permissions.add("user_about_me");

	}

	private String TAG = "FB";
	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.w(TAG, String.format("You didn't accept %s permissions", type.name()));
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onLogin() {
			Log.i(TAG, "Logged in");
			// Once logged in, opens the Facebook invite with the fixed text plus
			// Constants.APP_URL; results go to onInviteListener, whose callbacks do nothing.
			mSimpleFacebook.invite("I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL,
					onInviteListener, null);
		}

	};
	OnInviteListener onInviteListener = new OnInviteListener() {

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Logs, under the tag "FACEBOOK KEY HASH:", the Base64 of a SHA digest of each certificate the
	 * app is signed with, one line per signature; a missing package is silently ignored.
	 */
	private void getFacebookHashkey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("FACEBOOK KEY HASH:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT)
				);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches SimpleFacebook first, including contact-picker results, so its
		// login and invite flows can complete.
		mSimpleFacebook.onActivityResult(this, requestCode,
				resultCode, data);

		switch (requestCode) {
		case PICK_CONTACTS:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri result = data.getData();
					// The picked URI ends in the contact id, for example .../contacts/42 gives
					// "42", which selects that contact's phone rows.
					String id = result.getLastPathSegment();
					Cursor c = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
							new String[] { id },
							null);
					c.moveToFirst();
					c.getColumnNames();
					String number =null;
					// Only the first phone row is used; a contact with no phone leaves number
					// null, so no SMS is started.
					if (c.moveToFirst()){
					        int phoneColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

					        number = c.getString(phoneColumnIndex);
					    }
					c.close();
						if (!TextUtils.isEmpty(number)) {
							// Opens the SMS composer addressed to that number with the invite text
							// filled in.
							Intent smsIntent = new Intent(Intent.ACTION_VIEW);
							smsIntent.setType("vnd.android-dir/mms-sms");
							smsIntent.putExtra("address", number);
							smsIntent
									.putExtra(
											"sms_body",
											"I'm on this cool new app fiindme, check it out for free on the Google Play or App Store.\n"+Constants.APP_URL);
							startActivity(smsIntent);
						}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			/*
			 * If the request code does not match any defined request,
			 * pass it onto the default session
			 */
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			break;
		}
	}

	

	/**
	 * Shows a Facebook requests dialog on the active session. The listener turns the result into a
	 * toast: a cancel error gives "Request cancelled" and any other error gives "Network Error". A
	 * success bundle without a "request" id is also reported as cancelled.
	 */
	private void sendRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", "Learn how to make your Android apps social");

		com.facebook.widget.WebDialog.RequestsDialogBuilder builder =    
				new com.facebook.widget.WebDialog.RequestsDialogBuilder(mContext,
						Session.getActiveSession(), params);    
		builder.setOnCompleteListener(new com.facebook.widget.WebDialog.OnCompleteListener()    
		{
		    @Override
		    public void onComplete(Bundle values, FacebookException error)
		    {
		        if (error != null) {
		            if (error instanceof FacebookOperationCanceledException) {
		                Toast.makeText(mContext.getApplicationContext(),
		                    "Request cancelled", Toast.LENGTH_SHORT).show();
		            }
		            else {
		                Toast.makeText(mContext.getApplicationContext(),
		                    "Network Error", Toast.LENGTH_SHORT).show();
		            }
		        }
		        else {
		            final String requestId = values.getString("request");
		            if (requestId != null) {
		                Toast.makeText(mContext.getApplicationContext(), 
		                    "Request sent",  Toast.LENGTH_SHORT).show();
		            }
		            else {
		                Toast.makeText(mContext.getApplicationContext(), 
		                    "Request cancelled", Toast.LENGTH_SHORT).show();
		            }
		        }
		    }
		});

		com.facebook.widget.WebDialog requestsDialog = builder.build();    
		requestsDialog.show();

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; BlankActivity then starts with the exit extra set to true,
		// and FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing BlankActivity in
		// the task.
		super.onBackPressed();
		Intent intentExit = new Intent(mContext, BlankActivity.class);
		intentExit.putExtra(Constants.INTENT_KEY_EXIT, true);
		intentExit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentExit);
	}
}

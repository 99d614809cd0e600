/*
 * Shows one conversation between the logged-in user and another user, or a read-only view of a
 * single message when the other id is "0". Messages come from DBChatMessages and are reloaded
 * whenever a new-message broadcast from GCMIntentService names the open contact. Reply, block and
 * send requests go to the server through APICallTask, and each listener changes mBlock or the
 * views only on success. A "finish" broadcast closes the screen, and onDestroy unregisters both
 * receivers.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.adapter.ChattingAdapter;
import com.brivovan.fiindme.database.DBChatMessages;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.entity.Message;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FireToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminChattingListActivity extends Activity implements View.OnClickListener{
	
	private EditText mEdtMessage;
	private ListView mListViewMessages;
	private ArrayList<Message> mListMessages;
	
	private Context mContext;
	private ChattingAdapter mAdapter;
	
	/**
	 * 1 blocks sending and shows the block background; 0 allows sending. Set from the intent, from
	 * incoming messages and from confirmed server calls.
	 */
	private int mBlock;
	/**
	 * Block state sent in the latest block request; copied into mBlock only when the server
	 * accepts it.
	 */
	private int mBlockRequested;
	/**
	 * strMessage and strMessageDate hold the last sent text and its timestamp. sendMessage writes
	 * them and the send listener reads them to build the stored message.
	 */
	private String mOppId, mMyId, strMessageDate, strMessage;
	private AppSettings mAppSettings;
	private RelativeLayout mRlRelyOrNotNow;
	private Member userDetails;
	private TextView txtOppUserName;
	/**
	 * Profile picture for ChattingAdapter; taken from the intent, then replaced by the cover
	 * picture once the profile loads.
	 */
	private String mOppProfilePic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_list);
		mContext = this;		
		init();
		
	// Registered even when init finishes early, so onDestroy can always unregister it.
	registerReceiver(finishReceiver, new IntentFilter("finish"));
	}
	
	/**
	 * Clears the unread flags first, then stops with a toast if no user id is stored, before any
	 * view lookup or receiver registration.
	 */
	private void init(){
		mAppSettings = new AppSettings(mContext);
		mMyId = mAppSettings.getCurrentUserId();
		
		mAppSettings.setMessageUnread(false);  // gcm
		
		mAppSettings.setMessageRead();  		// for notification update
		
		if(mMyId == null){
			finish();
			FireToast.makeToast(mContext, "User not logged in.");
			return;
		}
		
		mListViewMessages = (ListView) findViewById(R.id.listMessages);
		mEdtMessage = (EditText) findViewById(R.id.edtMessage);
		mRlRelyOrNotNow = (RelativeLayout) findViewById(R.id.rlReply);
		txtOppUserName = (TextView) findViewById(R.id.txtOppUserName);
		
		if(getIntent().hasExtra(Constants.INTENT_ID)){
			mOppId = getIntent().getExtras().getString(Constants.INTENT_ID);
		}
		
		if(getIntent().hasExtra(Constants.INTENT_OPPUSER_PROFILE_PIC)){
			mOppProfilePic = getIntent().getExtras().getString(Constants.INTENT_OPPUSER_PROFILE_PIC);
		}
		if(getIntent().hasExtra(Constants.INTENT_BLOCK)){
			mBlock = getIntent().getExtras().getInt(Constants.INTENT_BLOCK);
			Log.d("test", "BLOCK in GCMIntent Activity" + mBlock);
			// Block 1 shows the block background and any other value the unblock one. Without the
			// extra, mBlock stays 0 and the layout's own background stays.
			if(mBlock == 1){				
				findViewById(R.id.linBlockUnblock).setBackgroundResource(R.drawable.block);
			}
			else{
				findViewById(R.id.linBlockUnblock).setBackgroundResource(R.drawable.unblock);
			}
		}
		
		// Id "0" is the admin: show only the message passed in, without reply or block controls
		if(mOppId.equals("0")){ 
			findViewById(R.id.linMainBottom).setVisibility(View.GONE);
			findViewById(R.id.linBlockUnblock).setVisibility(View.GONE);
			txtOppUserName.setText("Admin");
			mListMessages = new ArrayList<Message>();
			// The single message comes from the intent's serialized extra; the database is not
			// queried for the admin view.
			mListMessages.add( (Message) getIntent().getSerializableExtra(Constants.INTENT_MESSAGE));
			mListViewMessages.setAdapter(mAdapter = new ChattingAdapter(this, mOppProfilePic, mListMessages,mOppId));
			mListViewMessages.setSelection(mListMessages.size());
		}else{
			// The profile loads asynchronously while loadMessage runs at once with the picture
			// from the intent, so the adapter gets the cover picture only on a later reload.
			loadOppositeUserProfile();
			loadMessage();
		}
		
		//Registering brodcast 
		registerReceiver(broadcastReceiver, new IntentFilter(Constants.INTENT_ACTION_NEW_MESSAGE));
	}
	
	BroadcastReceiver finishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			finish();
		}};
	
		
	
	/**
	 * Messages from other senders are only logged. For the open contact, the list reloads from the
	 * database, where GCMIntentService stored the message before broadcasting. The message's block
	 * value then switches between the reply prompt and the input, and that sender's notification
	 * is cancelled.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			 // update message in ui
			Message message = (Message) intent.getSerializableExtra(Constants.INTENT_MESSAGE);
			if(message.getSenderId().equals(mOppId)){
				
				loadMessage(); // reload all messages. again from database.
				
				mBlock=message.getBlock();
				
				if(mBlock == 1){
					mRlRelyOrNotNow.setVisibility(View.VISIBLE);
				
					findViewById(R.id.lyMessage).setVisibility(View.GONE);
				}else{
					
					mRlRelyOrNotNow.setVisibility(View.GONE);
					findViewById(R.id.lyMessage).setVisibility(View.VISIBLE);
					}
				
				mAppSettings.setMessageRead();
				
				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				// Parses the sender id the same way GCMIntentService did when it chose the
				// notification id, so that sender's notification is removed.
				notificationManager.cancel(Integer.parseInt(message.getSenderId()));
			} else {
				Log.d("FiindMeChat", "Another user message: id"+message.getSenderId());
			}
		}};
		
	/**
	 * Requests the other user's profile details. On success, Gson parses the "Members" object into
	 * a Member whose name fills the title and whose cover picture replaces mOppProfilePic. Parse
	 * errors are only printed.
	 */
	private void loadOppositeUserProfile() {
		String myId = mAppSettings.getCurrentUserId();
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_DETAILS));
		param.add(new BasicNameValuePair(Constants.PARAM_MYID, myId));
		param.add(new BasicNameValuePair(Constants.PARAM_OPPID, mOppId));
		APICallTask task = new APICallTask(mContext, new APIResponseListener() {
			@Override
			public void onSuccess(Object profile) {
				
				try {
					JSONObject data = (JSONObject)profile;
					Log.e("test", "success"+data.toString());
					Gson gson = new Gson();
					userDetails = gson.fromJson(data.getJSONObject("Members").toString(), Member.class);
					
					mOppProfilePic = userDetails.getCoverPic();
					txtOppUserName.setText(userDetails.getName());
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
		}, param, false);

		task.execute();
	}
	/**
	 * Queries all messages between mMyId and mOppId and sets a new adapter, so each call rebuilds
	 * the whole list rather than appending.
	 */
	private void loadMessage() {
		mListMessages = new ArrayList<Message>();
		mListMessages = DBChatMessages.getMessages(mContext, mMyId, mOppId);
		mListViewMessages.setAdapter(mAdapter = new ChattingAdapter(this,mOppProfilePic,  mListMessages,mOppId));
		mListViewMessages.setSelection(mListMessages.size());
	}
	
	/**
	 * Once the server accepts the reply request, the block is lifted, the prompt is hidden and the
	 * input shown.
	 */
	APIResponseListener apiResponseListenerReply = new APIResponseListener(){
		@Override
		public void onSuccess(Object profile) {
		
			mBlock = 0;
			mRlRelyOrNotNow.setVisibility(View.GONE);
			findViewById(R.id.lyMessage).setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message))
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}};
	//block chatting 
	
	APIResponseListener apiResponseListenerBlock = new APIResponseListener(){
		// mBlock takes the requested state only after the server confirms. The response's
		// "Message" text is shown to the user.
		@Override
		public void onSuccess(Object profile) {
		
			try {
				LinearLayout btn=(LinearLayout) findViewById(R.id.linBlockUnblock);
				mBlock = mBlockRequested;
				if(mBlock == 1)
				{
					btn.setBackgroundResource(R.drawable.block);
				}
				else{
					btn.setBackgroundResource(R.drawable.unblock);
				}
				
				FireToast.makeToast(mContext, ((JSONObject)profile).getString("Message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message))
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}};
		//message send		
		APIResponseListener apiResponseListenerSendMessage = new APIResponseListener() {
			@Override
			public void onSuccess(Object profile) {
				
				// The stored message is built from the fields sendMessage saved, not from the
				// response. It is written only after the server succeeds, so a failed send leaves
				// nothing in the database.
				try {
					JSONObject object = (JSONObject) profile;
					Message messageObject = new Message();
					
					messageObject.setDate(strMessageDate);
					messageObject.setSenderId(mMyId);
					messageObject.setReceiverId(mOppId);
					messageObject.setText(strMessage);
					
					DBChatMessages.insertMessage(AdminChattingListActivity.this, messageObject);
					loadMessage();  // reload all messages
					Toast.makeText(AdminChattingListActivity.this, "Message successfully posted", Toast.LENGTH_SHORT).show();
					mEdtMessage.setText("");
				} catch (Exception e) {
					e.printStackTrace();
					}
			}

			@Override
			public void onError(String message) {
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(AdminChattingListActivity.this,message, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AdminChattingListActivity.this, "Failed to send message.", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
	@Override
	public void onClick(View arg0) {
		// Send is refused while mBlock is 1. Text is trimmed first, so "   " becomes empty and
		// only shows a prompt. Block and unblock ask for confirmation before any request.
		switch (arg0.getId()) {
		case R.id.btnReply:
			replyEnable();
			break;
		
		case R.id.btnBlock:			
			setBlock(true);
			break;
		case R.id.btnUnBlock:
			setBlock(false);				
			break;
		case R.id.btnSend:
			String message = mEdtMessage.getText().toString().trim();
			if(mBlock == 1){
				FireToast.makeToast(mContext, "User blocked.");
			}else {
			if(!TextUtils.isEmpty(message)) {
				// The input is cleared before the request, and the success listener clears it
				// again.
				mEdtMessage.setText("");
				sendMessage(message, "");  
				
			}else {
				FireToast.makeToast(mContext, "Please enter message.");
			}
			}
			break;
			case R.id.btnHome:
				finish();
				break;
			case R.id.btnSettings:
				startActivity(new Intent(mContext,SettingsActivity.class));
				break;

		default:
			break;
		}
	}
	/**
	 * Only the Yes button starts the server call; Cancel just closes the dialog.
	 */
	private void setBlock(final boolean isBlock){
		String message;
		if(isBlock){
		 message = "Are you sure you want to block user?";
		}
		else
		{
			 message = "Are you sure you want to unblock user?";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				blockChatting(isBlock);
			}
		});
		builder.setNeutralButton("Cancel", null);
		builder.show();
	}
	/**
	 * Asks the server to allow replies; on success the listener resets mBlock to 0 and swaps the
	 * reply prompt for the message input.
	 */
	private void replyEnable() {
		String myId = mAppSettings.getCurrentUserId();
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_CHATTING_REPLY));
		param.add(new BasicNameValuePair(Constants.PARAM_MYID, myId));
		param.add(new BasicNameValuePair(Constants.PARAM_OPPID, mOppId));
		APICallTask task = new APICallTask(mContext, apiResponseListenerReply, param, true);

		task.execute(); 
	}
	
private void blockChatting(boolean isBlock){
		
		String myId = mAppSettings.getCurrentUserId();
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_CHATTING_BLOCK));
		param.add(new BasicNameValuePair(Constants.PARAM_MYID, myId));
		param.add(new BasicNameValuePair(Constants.PARAM_OPPID, mOppId));
		String block ="0";
		if(isBlock){
			block="1";
		}
		// Kept so the block listener applies the requested state only on success. For example,
		// blocking sends "1" and sets mBlockRequested to 1.
		mBlockRequested = isBlock ? 1 : 0;
		param.add(new BasicNameValuePair(Constants.PARAM_ISBLOCK, block));
		APICallTask task = new APICallTask(mContext, apiResponseListenerBlock, param, true);

		task.execute();	

	}
	/**
	 * Saves the text and a locale-formatted timestamp in fields while building the request,
	 * because the success listener builds the stored Message from them.
	 */
	private void sendMessage(String message, String imagePath) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_CHAT));
		param.add(new BasicNameValuePair(Constants.PARAM_MYID, mMyId));
		param.add(new BasicNameValuePair(Constants.PARAM_MESSAGE, strMessage= message));
		param.add(new BasicNameValuePair(Constants.PARAM_OPPID, mOppId));
		param.add(new BasicNameValuePair(Constants.PARAM_CHAT_DATE_TIME, strMessageDate=(new Date()).toLocaleString()));
		
		APICallTask task = new APICallTask(this,"Sending...", apiResponseListenerSendMessage, param, true);

		task.execute();
	}
	private void addMessageToList(Message message) {
		
		
		
		mAdapter.notifyDataSetChanged();
		mListViewMessages.setSelection(mListMessages.size());
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// init returns before registering broadcastReceiver when there is no user id, so it is
		// unregistered only when mMyId is set.
		if(mMyId != null){
			unregisterReceiver(broadcastReceiver);
		}
		unregisterReceiver(finishReceiver);
	}
	
}

/*
 * Runs a one-to-one conversation between the logged-in user and the partner whose id arrives in
 * the INTENT_ID extra. init reads the extras, requests the partner's profile unless the id is "0",
 * loads the stored messages from DBChatMessages and registers for new-message broadcasts. Sending
 * goes to the server first, and only on success is the message written locally and the list
 * reloaded. strMessage and strMessageDate carry the text and timestamp from sendMessage to that
 * callback. mBlock gates sending and is changed by the block, reply and incoming-message paths,
 * while a "finish" broadcast closes the screen.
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

public class ChattingListActivity extends Activity implements
		View.OnClickListener {
	private ListView mListViewMessages;
	private EditText mEdtMessage;
	private ArrayList<Message> mListMessages;
	private String mMyId;
	private String mOppId;
	private AppSettings mAppSettings;
	private RelativeLayout mRlRelyOrNotNow;
	private ChattingAdapter mAdapter;
	private TextView txtOppUserName;
	private Member userDetails;
	private String mOppProfilePic;
	/**
	 * A value of 1 means blocked, and btnSend then refuses to send; any other value allows
	 * sending. It is set from the intent, the confirmed block response, a successful reply request
	 * (to 0) and each incoming partner message.
	 */
	private int mBlock;
	/**
	 * Holds the state asked for by blockChatting until the server confirms, when
	 * apiResponseListenerBlock copies it into mBlock.
	 */
	private int mBlockRequested;
	private Context mContext;
	/**
	 * These hold the text and timestamp of the most recent send, and each sendMessage call
	 * overwrites them before the request goes out.
	 */
	private String strMessage;
	private String strMessageDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_list);
		mContext = this;
		init();
		// This is registered before init, so it exists even when init returns early for a
		// logged-out user, which is why onDestroy unregisters it without a check.
		registerReceiver(finishReceiver, new IntentFilter("finish"));
	}

	private void init() {
		mAppSettings = new AppSettings(mContext);
		mMyId = mAppSettings.getCurrentUserId();
		// Reset total message read
		mAppSettings.setMessageRead();
		// With no user id, the activity finishes before any views are bound or the message
		// receiver is registered. onDestroy relies on this by testing mMyId before unregistering
		// that receiver.
		if (mMyId == null) {
			finish();
			FireToast.makeToast(mContext, "User not logged in.");
			return;
		}

		// Init the List view
		mListViewMessages = (ListView) findViewById(R.id.listMessages);
		mEdtMessage = (EditText) findViewById(R.id.edtMessage);
		mRlRelyOrNotNow = (RelativeLayout) findViewById(R.id.rlReply);
		txtOppUserName = (TextView) findViewById(R.id.txtOppUserName);

		if (getIntent().hasExtra(Constants.INTENT_ID)) {
			mOppId = getIntent().getExtras().getString(Constants.INTENT_ID);
		}
		if (getIntent().hasExtra(Constants.INTENT_OPPUSER_PROFILE_PIC)) {
			mOppProfilePic = getIntent().getExtras().getString(
					Constants.INTENT_OPPUSER_PROFILE_PIC);
		}
		if (getIntent().hasExtra(Constants.INTENT_BLOCK)) {
			mBlock = getIntent().getExtras().getInt(Constants.INTENT_BLOCK);
			Log.d("test", "BLOCK in GCMIntent Activity" + mBlock);
			// A value of 1 shows the block drawable and any other value shows the unblock
			// drawable, the same mapping the block response uses.
			if (mBlock == 1) {
				findViewById(R.id.linBlockUnblock).setBackgroundResource(
						R.drawable.block);
			} else {
				findViewById(R.id.linBlockUnblock).setBackgroundResource(
						R.drawable.unblock);
			}
		}

		// Id "0" is handled as an admin conversation. No profile is requested, the input bar and
		// block control are hidden and the title is fixed, so the history can only be read.
		if (mOppId.equals("0")) {
			findViewById(R.id.linMainBottom).setVisibility(View.GONE);
			findViewById(R.id.linBlockUnblock).setVisibility(View.GONE);
			txtOppUserName.setText("Admin");
			loadMessage();
		} else {
			// The profile request is asynchronous, so loadMessage builds the adapter with the
			// picture passed in the intent. A cover fetched here only reaches the adapter on a
			// later reload.
			loadOppositeUserProfile();
			loadMessage();
		}
		// Register chat receiver
		registerReceiver(broadcastReceiver, new IntentFilter(
				Constants.INTENT_ACTION_NEW_MESSAGE));
	}

	private void loadOppositeUserProfile() {
		String myId = mAppSettings.getCurrentUserId();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_PROFILE_DETAILS);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, myId);

		BasicNameValuePair oppIdPair = new BasicNameValuePair(
				Constants.PARAM_OPPID, mOppId);

		param.add(commandPair);
		param.add(myIdPair);
		param.add(oppIdPair);

		APICallTask task = new APICallTask(mContext, new APIResponseListener() {
			@Override
			public void onSuccess(Object profile) {
				try {
					JSONObject data = (JSONObject) profile;
					Log.e("test", "success" + data.toString());
					Gson gson = new Gson();
					// The member object sits under the "Members" key. If the key is missing or
					// Gson cannot map the shape, the error is only printed and the partner name
					// stays unset.
					userDetails = gson.fromJson(
							data.getJSONObject("Members").toString(),
							Member.class);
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
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, param, false);
		task.execute();
	}

	private void loadMessage() {
		mListMessages = new ArrayList<Message>();
		// Each call rebuilds the adapter over the list the database returns for this pair of
		// users, so callers use it as a full refresh.
		mListMessages = DBChatMessages.getMessages(mContext, mMyId, mOppId);
		mListViewMessages.setAdapter(mAdapter = new ChattingAdapter(
				ChattingListActivity.this, mOppProfilePic, mListMessages,
				mOppId));
		// Passing the size, one past the last index, moves the selection to the end of the list.
		mListViewMessages.setSelection(mListMessages.size());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			String str = mEdtMessage.getText().toString().trim();
			// The block check comes before the empty check, so a blocked chat shows the blocked
			// message even for empty input.
			if (mBlock == 1) {
				FireToast.makeToast(mContext, "User blocked.");
			} else if (!TextUtils.isEmpty(str)) {
				mEdtMessage.setText("");
				sendMessage(str, "");
			} else {
				FireToast.makeToast(mContext, "Please enter message.");
			}
			break;
		case R.id.btnHome:
			finish();
			break;
		case R.id.btnSettings:
			startActivity(new Intent(mContext, SettingsActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is sent until the user confirms; Cancel only dismisses the dialog.
	 */
	private void setBlock(final boolean isBlock) {
		String strMessage;
		if (isBlock) {
			strMessage = "Are you sure you want to block user?";
		} else {
			strMessage = "Are you sure you want to unblock user?";
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(strMessage);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				blockChatting(isBlock);
			}
		});
		dialog.setNeutralButton("Cancel", null);
		dialog.show();
	}

	/**
	 * Asks the server to let this user reply. On success apiResponseListenerReply clears mBlock
	 * and swaps the reply prompt for the message input.
	 */
	private void replyEnable() {
		String myId = mAppSettings.getCurrentUserId();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_CHATTING_REPLY);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, myId);

		BasicNameValuePair oppIdPair = new BasicNameValuePair(
				Constants.PARAM_OPPID, mOppId);

		param.add(commandPair);
		param.add(myIdPair);
		param.add(oppIdPair);
		APICallTask apiCallTask = new APICallTask(mContext,
				apiResponseListenerReply, param, true);
		apiCallTask.execute();
	}

	private void blockChatting(boolean isBlock) {
		String myId = mAppSettings.getCurrentUserId();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_CHATTING_BLOCK);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, myId);

		BasicNameValuePair oppIdPair = new BasicNameValuePair(
				Constants.PARAM_OPPID, mOppId);
		// The block flag is sent as the string "1" or "0".
		String value = "0";
		if (isBlock) {
			value = "1";
		}
		// This value is stored rather than applied now, so the icon and the send gate change only
		// after the server accepts. An error leaves mBlock as it was.
		mBlockRequested = isBlock ? 1 : 0;
		BasicNameValuePair blockPair = new BasicNameValuePair(
				Constants.PARAM_ISBLOCK, value);

		param.add(commandPair);
		param.add(myIdPair);
		param.add(oppIdPair);
		param.add(blockPair);

		APICallTask apiCallTask = new APICallTask(mContext,
				apiResponseListenerBlock, param, true);
		apiCallTask.execute();

	}

	APIResponseListener apiResponseListenerSendMessage = new APIResponseListener() {
		@Override
		public void onSuccess(Object profile) {
			try {
				JSONObject data = (JSONObject) profile;

				// The local copy is built from the fields saved in sendMessage, not from the
				// server response. That response is only cast, never read.
				Message message = new Message();
				message.setDate(strMessageDate);
				message.setSenderId(mMyId);
				message.setReceiverId(mOppId);
				message.setText(strMessage);
				DBChatMessages.insertMessage(ChattingListActivity.this, message);
				loadMessage();
				Toast.makeText(ChattingListActivity.this,
						"Message successfully posted", Toast.LENGTH_SHORT)
						.show();
				mEdtMessage.setText("");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(ChattingListActivity.this, message,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChattingListActivity.this,
						"Failed to send message.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	APIResponseListener apiResponseListenerBlock = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			try {
				LinearLayout btn = (LinearLayout) findViewById(R.id.linBlockUnblock);
				// The state is switched before the response text is read, so if "Message" is
				// missing the block change still shows and only the toast is lost.
				mBlock = mBlockRequested;
				if (mBlock == 1) {
					btn.setBackgroundResource(R.drawable.block);
				} else {
					btn.setBackgroundResource(R.drawable.unblock);
				}
				JSONObject data = (JSONObject) profile;
				FireToast.makeToast(mContext, data.getString("Message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	APIResponseListener apiResponseListenerReply = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			// A successful reply request lifts the local block so btnSend works again.
			mBlock = 0;
			mRlRelyOrNotNow.setVisibility(View.GONE);
			findViewById(R.id.lyMessage).setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(String message) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void sendMessage(String message, String imagePath) {

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_CHAT);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, mMyId);
		BasicNameValuePair oppIdPair = new BasicNameValuePair(
				Constants.PARAM_OPPID, mOppId);

		strMessage=message;
		BasicNameValuePair messagePair = new BasicNameValuePair(
				Constants.PARAM_MESSAGE, strMessage);
		// The timestamp is formatted in the device locale. The same string is sent to the server
		// and later stored locally, so both copies carry identical text.
		strMessageDate = new Date().toLocaleString();
		BasicNameValuePair dateTimePair = new BasicNameValuePair(
				Constants.PARAM_CHAT_DATE_TIME, strMessageDate);

		param.add(commandPair);
		param.add(myIdPair);
		param.add(messagePair);
		param.add(oppIdPair);
		param.add(dateTimePair);

		// This is the only request in the screen that passes a progress text ("Sending...").
		APICallTask apiCallTask = new APICallTask(this, "Sending...",
				apiResponseListenerSendMessage, param, true);
		apiCallTask.execute();

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// When Event is published, onReceive method is called
		@Override
		public void onReceive(Context c, Intent i) {

			Message message = (Message) i
					.getSerializableExtra(Constants.INTENT_MESSAGE);
			// The screen reacts only to its own partner; messages from any other sender are only
			// logged.
			if (message.getSenderId().equals(mOppId)) {
				loadMessage();
				// The incoming message's block flag decides the view: blocked shows the reply
				// prompt and hides the input, otherwise the reverse.
				mBlock = message.getBlock();
				if (mBlock == 1) {
					mRlRelyOrNotNow.setVisibility(View.VISIBLE);
					findViewById(R.id.lyMessage).setVisibility(View.GONE);
				} else {
					mRlRelyOrNotNow.setVisibility(View.GONE);
					findViewById(R.id.lyMessage).setVisibility(View.VISIBLE);
				}
				mAppSettings.setMessageRead();
				NotificationManager notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification id is the sender id parsed as an int, so sender "42" cancels
				// notification 42. A non-numeric id would throw NumberFormatException.
				notificationManager.cancel(
						Integer.parseInt(message.getSenderId()));
				return;
			}else{
				Log.d("FiindMeChat","Another user message: id" + message.getSenderId());
			}
		}
	};

	/**
	 * Refreshes the current adapter and moves the selection to the end of mListMessages without
	 * reloading from the database.
	 */
	private void addMessageToList(Message message) {
		mAdapter.notifyDataSetChanged();
		mListViewMessages.setSelection(mListMessages.size());
	}

	/**
	 * Any broadcast with the action "finish" closes this screen, whether or not a user is logged
	 * in.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		// When Event is published, onReceive method is called
		@Override
		public void onReceive(Context c, Intent i) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors init, which registers broadcastReceiver only after the user-id check passes.
		if (mMyId != null) {
			unregisterReceiver(broadcastReceiver);
		}
		unregisterReceiver(finishReceiver);
	}
}

/*
 * Shows the people the current user has chatted with as a list. onCreate binds the list and title,
 * and onStart asks the server for the chat history using the stored user id. The response listener
 * maps the JSON onto MatchFind and builds the adapter over its members. A row exists only after a
 * successful response has set both mMembers and the adapter, which is why the click handler can
 * index mMembers by position.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.adapter.ChatHistoryAdapter;
import com.brivovan.fiindme.entity.MatchFind;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChatHistoryActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private AppSettings mAppSettings;
	private ListView mList;
	/**
	 * Replaced as a whole on each successful response, and the adapter is built over this same
	 * list, so list positions equal indexes here.
	 */
	private ArrayList<Member> mMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);
		mAppSettings = new AppSettings(this);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requesting in onStart rather than onCreate fetches the history again each time the
		// screen becomes visible, for example on returning from a conversation.
		loadMembers();
	}

	private void loadMembers() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair commandPair = new BasicNameValuePair(
				Constants.PARAM_COMMAND, Constants.COMMAND_CHATHISTORY);
		BasicNameValuePair myIdPair = new BasicNameValuePair(
				Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
		param.add(commandPair);
		param.add(myIdPair);

		APICallTask apiCallTask = new APICallTask(this,
				apiResponseListenerLogin, param, true);
		apiCallTask.execute();
	}

	private void init() {
		mList = (ListView) findViewById(R.id.listFollowers);
		mList.setOnItemClickListener(this);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Chat History");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// ChattingListActivity.init reads these three extras back: the id selects the
		// conversation, the cover becomes the partner picture, and the block flag chooses the
		// block or unblock background.
		startActivity(new Intent(this, ChattingListActivity.class)
				.putExtra(Constants.INTENT_ID, mMembers.get(pos).getId())
				.putExtra(Constants.INTENT_OPPUSER_PROFILE_PIC,
						mMembers.get(pos).getDefaultCover())
				.putExtra(Constants.INTENT_BLOCK, mMembers.get(pos).getBlock()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			startActivity(new Intent(this, ProfileActivity.class));
			// Finishing keeps this list from staying under the profile screen in the back stack.
			finish();
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			break;
		}
	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {

			// The task hands over a JSONObject, which is turned back into text so Gson can map it
			// onto MatchFind.
			JSONObject data = (JSONObject) profile;
			Log.e("test", "success" + data.toString());
			Gson gson = new Gson();
			MatchFind matchFind = gson.fromJson(data.toString(),
					MatchFind.class);
			mMembers = matchFind.getMembers();
			ChatHistoryAdapter chatHistoryAdapter = new ChatHistoryAdapter(
					ChatHistoryActivity.this, mMembers);
			mList.setAdapter(chatHistoryAdapter);
			Log.e("test", "success" + matchFind.getSuccess());

		}

		@Override
		public void onError(String message) {
			// A null or empty error message falls back to a generic text.
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(ChatHistoryActivity.this, message,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChatHistoryActivity.this, "Loading Failed!",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

}

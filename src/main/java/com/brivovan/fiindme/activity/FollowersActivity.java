/*
 * Shows the followers of the user whose id arrives in the INTENT_ID extra. onCreate wires the
 * list, then sends the followers-list command; the JSON reply is parsed with Gson into a MatchFind
 * whose members fill a MatchAdapter. mMembers is shared by the adapter and the item-click handler,
 * so a tapped position maps to the same Member. That Member is passed with its id to
 * OppUserProfileActivity, and a "finish" broadcast closes the screen.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.adapter.MatchAdapter;
import com.brivovan.fiindme.entity.MatchFind;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FollowersActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mList;
	/**
	 * Starts empty and is replaced by the parsed list on success; until then the list has no rows
	 * to tap.
	 */
	private ArrayList<Member> mMembers = new ArrayList<Member>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);
		mContext = this;
		init();
		String id = getIntent().getStringExtra(Constants.INTENT_ID);
		loadMembers(id);

		// Registered here and removed in onDestroy, so each creation has one matching unregister.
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

	private void init() {
		mList = (ListView) findViewById(R.id.listFollowers);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long index) {
		// position indexes mMembers, the same list given to the adapter, so it matches the row
		// shown.
		String id = mMembers.get(position).getId();
		startActivity(new Intent(mContext, OppUserProfileActivity.class)
				.putExtra(Constants.INTENT_ID, id).putExtra("member",
						mMembers.get(position)));
	}

	private void loadMembers(String userId) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_FOLLOWERSLIST));
		// The id taken from the intent is sent as the PARAM_MYID value.
		param.add(new BasicNameValuePair(Constants.PARAM_MYID, userId));
		APICallTask mCallTask = new APICallTask(mContext,
				apiResponseListenerLogin, param, true);
		mCallTask.execute();
	}

	APIResponseListener apiResponseListenerLogin = new APIResponseListener() {

		@Override
		public void onSuccess(Object profile) {
			JSONObject jObj = (JSONObject) profile;
			Log.e("test", "success" + jObj.toString());
			Gson gson = new Gson();
			MatchFind matchFind = gson.fromJson(jObj.toString(),
					MatchFind.class);
			// The field is swapped for the parsed list before the adapter is built, keeping clicks
			// and rows on one list.
			mMembers = matchFind.getMembers();
			MatchAdapter adapter=new MatchAdapter(mContext, mMembers);
			mList.setAdapter(adapter);
			Log.e("test", "success" + matchFind.getSuccess());
		}

		@Override
		public void onError(String error) {
			// Shows the server's message when there is one, else a generic failure text.
			if (!TextUtils.isEmpty(error)) {
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Loading Failed!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Home and Settings each open their screen and close this one.
	 */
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
		}
	}

}

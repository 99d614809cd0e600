/*
 * Fills a conversation list: a Message whose sender id matches the stored user id, ignoring case,
 * shows in the right-hand bubble with the current user's picture, and any other message shows in
 * the left-hand bubble with the other user's picture. Both bubbles exist in one inflated layout
 * and visibility picks one per row, so any recycled view can show either side. Tapping the other
 * user's picture opens their profile using oppId, except for messages from sender "0".
 */
package com.brivovan.fiindme.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.activity.OppUserProfileActivity;
import com.brivovan.fiindme.entity.Message;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;

import java.util.ArrayList;

public class ChattingAdapter extends BaseAdapter {

	private Context 						mContext;
	
	private ArrayList<Message> 			mMessages = new ArrayList<Message>();
	
	private String 							mOppProfilePic;
	
	private AppSettings						mAppSettings;
	
	private String 							mMyId;
	private String                            oppId;
	
	/**
	 * oppProfilePic is a path appended to Constants.FILE_BASE_URL; oppId is the id the profile
	 * link passes on.
	 */
	public ChattingAdapter(Context context, String oppProfilePic, ArrayList<Message> messages,String oppId) {
		super();
		
		this.mContext = context;
		this.mMessages = messages;
		
		this.mOppProfilePic = oppProfilePic;
		
		this.mAppSettings = new AppSettings(mContext);
		
		mMyId = mAppSettings.getCurrentUserId();
		
		this.oppId  = oppId;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		View v = converView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_chat, null);
		}
		
		Message message = mMessages.get(position);
		
		TextView txtDate = (TextView) v.findViewById(R.id.txtDateTime);
		TextView txtMessage ;
		
		// A case-insensitive match with the signed-in user's id decides which side the row uses.
		if (mMyId.equalsIgnoreCase(message.getSenderId())) {

			v.findViewById(R.id.linChatLeft).setVisibility(View.GONE);
			v.findViewById(R.id.linChatRight).setVisibility(View.VISIBLE);
			
			ImageView 	imgProfile1	= (ImageView) v.findViewById(R.id.imgProfile1);
			txtMessage = (TextView) v.findViewById(R.id.txtChatText1);
			
			Log.d("Chatting adapter","CurrentUserprofilepic()" + mAppSettings.getCurrentUserprofilepic());
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + mAppSettings.getCurrentUserprofilepic(), 
					imgProfile1, null, 100);
			// The current user's own picture does not open a profile.
			imgProfile1.setOnClickListener(null);
		}else {
			
			v.findViewById(R.id.linChatRight).setVisibility(View.GONE);
			v.findViewById(R.id.linChatLeft).setVisibility(View.VISIBLE);
			
			ImageView 	imgProfile		= (ImageView) v.findViewById(R.id.imgProfile);
			
			txtMessage = (TextView) v.findViewById(R.id.txtChatText);
			
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + mOppProfilePic, 
					Constants.folder_cover, imgProfile, null, 100);
			
			// Sender "0" gets no profile link; setting null in that branch removes a listener left
			// by a recycled row that had one.
			if (!message.getSenderId().equals("0")) {
				imgProfile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext, OppUserProfileActivity.class).putExtra(
								Constants.INTENT_ID, oppId));
					}
				});
			} else {
				imgProfile.setOnClickListener(null);
			}
		}
		
		// txtMessage points at the bubble chosen above, so the text lands on the visible side.
		txtMessage.setText(message.getText());
		
		txtDate.setText(message.getDate());
		
		return v;
	}

}

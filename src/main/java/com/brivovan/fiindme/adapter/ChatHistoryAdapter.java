/*
 * Fills chat history rows, one per Member, with the member's name and a rounded cover picture
 * loaded from the server. Rows reuse convertView, and the image is set back to the placeholder
 * each time so a recycled row does not keep another member's picture.
 */
package com.brivovan.fiindme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;

import java.util.ArrayList;

public class ChatHistoryAdapter extends BaseAdapter {

	
	private Context mContext;
	
	private ArrayList<Member> mMembers;
	
	private AppSettings	mAppSettings;
	
	private String mMyId;
	
	public ChatHistoryAdapter(Context context, ArrayList<Member> members) {
		super();
		
		this.mContext = context;
		this.mMembers = members;
		
		this.mAppSettings = new AppSettings(mContext);
		mMyId = mAppSettings.getCurrentUserId();
		
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	/**
	 * Returns null and id 0 for every row, so callers must read members from their own list by
	 * position.
	 */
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
			v = vi.inflate(R.layout.item_chat_history, null);
		}

		TextView 	txtName 		= (TextView) v.findViewById(R.id.txtName);
		ImageView 	imgProfile 		= (ImageView) v.findViewById(R.id.imgProfile);
		
		txtName.setText(mMembers.get(position).getName());
		// Placeholder first, replaced by the downloaded image only when the member has a cover;
		// this also clears a picture left from a recycled row.
		imgProfile.setImageResource(R.drawable.profile_img);
	        
		if (!TextUtils.isEmpty(mMembers.get(position).getDefaultCover())) {
			FileUtils.setRoundedImageFileForUrl( mContext, Constants.FILE_BASE_URL + mMembers.get(position).getDefaultCover(), 
					Constants.folder_cover , imgProfile, null, 100);
		}
		
		return v;
	}

}

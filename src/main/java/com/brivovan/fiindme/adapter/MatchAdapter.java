/*
 * Fills match result rows, each showing a Member's cover picture, name, gender, age, match
 * percentage and distance. Rows reuse a ViewHolder kept in the view tag. The current user's
 * coordinates are read once in the constructor, so distances use the position stored when the
 * adapter was built. Age comes from the member's age field, or failing that from a yyyy-MM-dd date
 * of birth through Validate.ageInYears; distance appears only when the member shares location.
 */
package com.brivovan.fiindme.adapter;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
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
import com.brivovan.fiindme.utils.Validate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MatchAdapter extends BaseAdapter {
	
	private Context 							mContext;
	
	private ArrayList<Member> 			mMembers = new ArrayList<Member>();
	/**
	 * Read once in the constructor; a later change in AppSettings is not seen until a new adapter
	 * is built.
	 */
	private double currentUserLat;
	private double currentUserLon;

	public MatchAdapter(Context context, ArrayList<Member> members) {
		super();

		this.mContext = context;
		
		this.mMembers = members;
		
		AppSettings	appSettings = new AppSettings(mContext);
		currentUserLat = appSettings.getCurrentUserLat();
		currentUserLon = appSettings.getCurrentUserLon();
	}

	@Override
	public int getCount() {
		return mMembers.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View 			v 			= convertView;
		ViewHolder 		viewHolder 	= null;
		
		Member member = mMembers.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_match_list, null);

			viewHolder 				=	new ViewHolder();
			
			viewHolder.imgProfile	= (ImageView) v.findViewById(R.id.imgProfile);
			
			viewHolder.txtName 		= (TextView) v.findViewById(R.id.txtName);
			viewHolder.txtGender 	= (TextView) v.findViewById(R.id.txtGender);
			viewHolder.txtAge 		= (TextView) v.findViewById(R.id.txtAge);
			viewHolder.txtMatchPerc = (TextView) v.findViewById(R.id.txtMatch);
			viewHolder.txtDistance	= (TextView) v.findViewById(R.id.txtDistance);
			
			
			// The holder stays in the view tag so the else branch can skip the findViewById
			// lookups on recycled rows.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
			// Restores the placeholder image and clears the age, since a recycled row keeps the
			// previous member's picture and age.
			viewHolder.reset();
		}
	

		if (!TextUtils.isEmpty(member.getDefaultCover())) {
			
			FileUtils.setRoundedImageFileForUrl(mContext, Constants.FILE_BASE_URL + member.getDefaultCover(),
					Constants.folder_cover, viewHolder.imgProfile, null, 100);
		
		}

		viewHolder.txtName.setText(member.getName());
		
		viewHolder.txtGender.setText("Gender : " + member.getGender());
		
		String memberAge
	 = member.getAge() ;
		// An empty age or "0" counts as unknown and falls through to the date of birth.
		if (!TextUtils.isEmpty(memberAge) && ! memberAge.equalsIgnoreCase("0")  ) {
			viewHolder.txtAge.setText("Age : " + memberAge);	
		}else {
			
			if (!TextUtils.isEmpty(member.getDob())) {
				
				
				try {
					 // Only yyyy-MM-dd parses; any other format throws ParseException, which is
					 // printed, and the age stays blank after the reset.
					 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
					 Date d = sdf.parse(member.getDob());
				     Calendar cal = Calendar.getInstance();
				     cal.setTime(d);
				     int dobYear = cal.get(Calendar.YEAR);
				     
				     // Someone born in December of year Y shows 24 in January of Y+25.
				     int ageYears = Validate.ageInYears(dobYear, cal.get(Calendar.MONTH),
				    		 cal.get(Calendar.DAY_OF_MONTH));
				     // Zero or negative ages are left blank.
				     if(ageYears  > 0) {
				    	 viewHolder.txtAge.setText("Age : " + ageYears);
				     }

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		viewHolder.txtMatchPerc.setText("Matching : " + member.getDefaultPercent() + "%");

		// "Private" is the default, replaced only when location sharing is "1" and a latitude is
		// present.
		viewHolder.txtDistance.setText("Private");
		if( member.getLocationOnOff() != null && member.getLocationOnOff().equals("1") && !TextUtils.isEmpty(member.getLati())){    	 
			// Member coordinates arrive as strings and are parsed to doubles here.
			viewHolder.txtDistance.setText("Distance : " + getLocationDiffernce(currentUserLat, currentUserLon, Double.parseDouble(member.getLati()) , Double.parseDouble(member.getLong())) + "Km");

		} 	
		return v;
	}
	
	/**
	 * Builds two Location objects and uses Location.distanceTo, which gives metres; the result is
	 * returned in whole kilometres.
	 */
	private int getLocationDiffernce(double nowLat, double nowLong,
			double oldLat, double oldLong) {
		Log.e("test", "location diff" + nowLat + " " + nowLong + " " + oldLat + " " + oldLong );
		Location locationA = new Location("point A");
	    locationA.setLatitude(nowLat);
	    locationA.setLongitude(nowLong);
		Location locationB = new Location("point B");
	    locationB.setLatitude(oldLat);
	    locationB.setLongitude(oldLong);
	    
	    double distance = locationA.distanceTo(locationB); 
	    
	    // The cast applies to distance first, then integer division by 1000 truncates: 2499.7 m
	    // becomes 2499, then 2 km, and anything under 1000 m shows 0.
	    return   ((int)distance /1000);
	}
	
	
	/**
	 * Holds one row's views; reset restores only the picture and the age because getView sets
	 * every other field on each call.
	 */
	public static class ViewHolder {
		ImageView	imgProfile;
		TextView 	txtName;
		TextView 	txtGender;
		TextView 	txtAge;
		TextView 	txtMatchPerc;
		TextView 	txtDistance;
		
		private void reset() {
			imgProfile.setImageResource(R.drawable.profile_img);
			txtAge.setText("");
		}
	}
}

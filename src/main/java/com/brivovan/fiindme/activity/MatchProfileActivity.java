/*
 * Lets the user choose a match percentage on a seek bar and echoes each value in a text label.
 * onCreate registers only the seek bar listener. onClick sends the three button ids to the match
 * list/map, profile or settings screen without finishing this one.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivovan.fiindme.R;

public class MatchProfileActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Context mContext;
	private SeekBar skbrPercentage;
	private TextView txtPercentage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_profile);
		mContext=this;
		skbrPercentage = (SeekBar)findViewById(R.id.skbrPercentage);
		skbrPercentage.setOnSeekBarChangeListener(this);
		txtPercentage = (TextView)findViewById(R.id.txtPercentage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowMatches:
			startActivity(new Intent(mContext, MatchListMapActivity.class));
			break;
		case R.id.btnHome:
			startActivity(new Intent(mContext, ProfileActivity.class));
			break;
		case R.id.btnSettings:
			startActivity(new Intent(mContext, SettingsActivity.class));
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the raw progress value, e.g. 40 gives "40 % match", for user drags and
		// programmatic changes alike.
		txtPercentage.setText(progress+" % match");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}

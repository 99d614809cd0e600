package com.brivovan.fiindme.activity;

import android.content.Intent;
import android.view.View;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;

/**
 * The signed-in member's own profile. Tapping the profile or cover picture opens the gallery in
 * its own mode, where a tap makes the shown picture the default; the profile is fetched again on
 * every return, so the new default shows.
 */
public class ProfileActivity extends OppUserProfileActivity {

	private Member mMember;

	@Override
	protected void onStart() {
		super.onStart();
		loadProfile(new AppSettings(this).getCurrentUserId());
	}

	@Override
	protected void setUserProfile(Member userDetails) {
		super.setUserProfile(userDetails);
		mMember = userDetails;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBanner:
			openGallery(Constants.SELECT_IMAGE_COVER, SELECT_COVER);
			break;
		case R.id.imgProfile:
			openGallery(Constants.SELECT_IMAGE_PROFILE, SELECT_PROFILE);
			break;
		default:
			super.onClick(view);
		}
	}

	private void openGallery(String type, int requestCode) {
		// Nothing opens until the profile has loaded.
		if (mMember == null)
			return;
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra(Constants.INTENT_SELECT_IMAGE, type);
		intent.putExtra(Constants.INTENT_KEY_MEMBER, mMember);
		startActivityForResult(intent, requestCode);
	}
}

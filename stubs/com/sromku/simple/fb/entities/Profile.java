package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

/**
 * Stand-in for SimpleFacebook's Profile entity, with the fields the app reads. A test or run
 * builds one with Profile.Builder (birthday as MM/dd/yyyy, gender "male" or "female", location a
 * place name, picture a URL) and signs it in with SimpleFacebook.signIn.
 */
public class Profile {
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mGender;
	private String mBirthday;
	private Location mLocation;
	private String mPicture;

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getGender() {
		return mGender;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public Location getLocation() {
		return mLocation;
	}

	public String getPicture() {
		return mPicture;
	}

	public static class Builder {
		private final Profile mProfile = new Profile();

		public Builder setFirstName(String firstName) {
			mProfile.mFirstName = firstName;
			return this;
		}

		public Builder setLastName(String lastName) {
			mProfile.mLastName = lastName;
			return this;
		}

		public Builder setEmail(String email) {
			mProfile.mEmail = email;
			return this;
		}

		public Builder setGender(String gender) {
			mProfile.mGender = gender;
			return this;
		}

		public Builder setBirthday(String birthday) {
			mProfile.mBirthday = birthday;
			return this;
		}

		public Builder setLocation(String name) {
			mProfile.mLocation = new Location(name);
			return this;
		}

		public Builder setPicture(String url) {
			mProfile.mPicture = url;
			return this;
		}

		public Profile build() {
			return mProfile;
		}
	}

	/**
	 * The profile fields a caller asks for. The signed-in Profile is handed on whole, so the
	 * names are not kept.
	 */
	public static class Properties {

		public static class Builder {

			public Builder add(String property) {
				return this;
			}

			public Builder add(String property, PictureAttributes attributes) {
				return this;
			}

			public Properties build() {
				return new Properties();
			}
		}
	}
}

/*
 * Holds one member's profile as plain fields, mostly text, read through getters; only Zodiac,
 * LocationOnOff and the follow flag have setters, and those change this object alone. Numbers such
 * as Age, Followers and Following stay text, so any caller that needs them as numbers parses them
 * itself. Because the class is Serializable, a Member can travel whole inside an Intent extra, as
 * ProfileActivity does when it opens the gallery.
 */
package com.brivovan.fiindme.entity;

import java.io.Serializable;

/**
 * A member as the server sends it. Gson fills the fields by name, so each field carries the JSON
 * key exactly; text fields hold what the server sends ("" when unset).
 */
public class Member implements Serializable {

	/**
	 * A fixed id stops the runtime from computing one from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson matches these field names, not the getter names, so a field can't be renamed without
	 * breaking parsing, while getters such as getId and getUsername can differ in case from their
	 * fields.
	 */
	private String ID, Name, LastName, UserName, Email, Gender, Age, Dob;
	private String Country, City, Address, Zodiac, PersonalInfo, Personality;
	private String DefaultPercent, IntrestedIn, AgeGroup, LocationOnOff;
	/**
	 * Inside this class the field named Long hides the type java.lang.Long, so a boxed long here
	 * has to be written with its full name.
	 */
	private String Lati, Long, CheckInLat, CheckInLong;
	/**
	 * Each picture kind has five separate slots, the plain one and 1 to 4, and each slot has its
	 * own getter.
	 */
	private String ProfilePic, ProfilePic1, ProfilePic2, ProfilePic3, ProfilePic4;
	private String CoverPic, CoverPic1, CoverPic2, CoverPic3, CoverPic4;
	private String DefaultProfile, DefaultCover, ProfileVideo;
	private String Followers, Following;
	private String ZpointToDisplay;
	/** Whether the requesting member follows this one. */
	private boolean isFollow;
	/** 1 when the requesting member has blocked this one. */
	private int Block;

	public String getId() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getLastName() {
		return LastName;
	}

	public String getUsername() {
		return UserName;
	}

	public String getGender() {
		return Gender;
	}

	public String getAge() {
		return Age;
	}

	public String getDob() {
		return Dob;
	}

	public String getCountry() {
		return Country;
	}

	public String getCity() {
		return City;
	}

	public String getAddress() {
		return Address;
	}

	public String getZodiac() {
		return Zodiac;
	}

	public void setZodiac(String zodiac) {
		Zodiac = zodiac;
	}

	public String getPersonalInfo() {
		return PersonalInfo;
	}

	public String getDefaultPercent() {
		return DefaultPercent;
	}

	public String getIntrestedIn() {
		return IntrestedIn;
	}

	public String getAgeGroup() {
		return AgeGroup;
	}

	public String getLocationOnOff() {
		return LocationOnOff;
	}

	public void setLocationOnOff(String locationOnOff) {
		LocationOnOff = locationOnOff;
	}

	public String getLati() {
		return Lati;
	}

	public String getLong() {
		return Long;
	}

	public String getCheckInLat() {
		return CheckInLat;
	}

	public String getCheckInLong() {
		return CheckInLong;
	}

	public String getProfilePic() {
		return ProfilePic;
	}

	public String getProfilePic1() {
		return ProfilePic1;
	}

	public String getProfilePic2() {
		return ProfilePic2;
	}

	public String getProfilePic3() {
		return ProfilePic3;
	}

	public String getProfilePic4() {
		return ProfilePic4;
	}

	public String getCoverPic() {
		return CoverPic;
	}

	public String getCoverPic1() {
		return CoverPic1;
	}

	public String getCoverPic2() {
		return CoverPic2;
	}

	public String getCoverPic3() {
		return CoverPic3;
	}

	public String getCoverPic4() {
		return CoverPic4;
	}

	public String getDefaultProfile() {
		return DefaultProfile;
	}

	public String getDefaultCover() {
		return DefaultCover;
	}

	public String getProfileVideo() {
		return ProfileVideo;
	}

	public String getFollowers() {
		return Followers;
	}

	public String getFollowing() {
		return Following;
	}

	public String getZpointToDisplay() {
		return ZpointToDisplay;
	}

	/**
	 * Gson reads this flag from the JSON key isFollow; setFollow changes only this local copy.
	 */
	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public int getBlock() {
		return Block;
	}
}

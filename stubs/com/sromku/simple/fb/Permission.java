package com.sromku.simple.fb;

/**
 * Stand-in for SimpleFacebook's Permission, with the permissions the app asks for.
 */
public enum Permission {
	READ_STREAM, EMAIL, USER_PHOTOS, USER_BIRTHDAY, USER_LOCATION;

	public enum Type {
		READ, PUBLISH
	}
}

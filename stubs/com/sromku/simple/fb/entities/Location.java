package com.sromku.simple.fb.entities;

/**
 * Stand-in for SimpleFacebook's Location entity: a place name such as "Paris, France".
 */
public class Location {
	private final String mName;

	public Location(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}

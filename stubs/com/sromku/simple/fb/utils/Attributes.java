package com.sromku.simple.fb.utils;

/**
 * Stand-in for SimpleFacebook's Attributes factory.
 */
public class Attributes {

	public static PictureAttributes createPictureAttributes() {
		return new PictureAttributes();
	}
}

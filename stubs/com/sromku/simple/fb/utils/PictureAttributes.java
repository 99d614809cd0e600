package com.sromku.simple.fb.utils;

/**
 * Stand-in for SimpleFacebook's PictureAttributes. No picture is fetched here, so the size and
 * type are not kept.
 */
public class PictureAttributes {

	public enum PictureType {
		SQUARE
	}

	public void setHeight(int height) {
	}

	public void setWidth(int width) {
	}

	public void setType(PictureType type) {
	}
}

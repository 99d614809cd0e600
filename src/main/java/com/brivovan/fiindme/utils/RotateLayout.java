package com.brivovan.fiindme.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the video player screen. No angle is ever set on it, so its child is laid out
 * unrotated.
 */
public class RotateLayout extends FrameLayout {

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * The selection is held as two doubles and turned back into T only by the getters. Positions map
 * linearly between the thumb centres, inset by a thumb radius of half the view height, so valueToX
 * and xToValue are inverses. Drawing reads the same mapping, and a touch sets the selection
 * through xToValue before it redraws and notifies the listener.
 */
package com.brivovan.fiindme.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that select a range between min and max. Dragging a thumb moves the
 * nearer one, keeps it between min, the other thumb and max, and reports the new range to the
 * listener.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * These bounds are fixed at construction and, at the start, the selection spans all of them.
	 */
	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	/**
	 * The rule kept by both setters and by touch handling: absolute min ≤ selectedMin ≤
	 * selectedMax ≤ absolute max.
	 */
	private double selectedMin;
	private double selectedMax;
	/**
	 * Chosen on ACTION_DOWN and kept for the MOVE and UP events of the same gesture.
	 */
	private boolean draggingMin;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		selectedMin = absoluteMinValue.doubleValue();
		selectedMax = absoluteMaxValue.doubleValue();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return toValue(selectedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(selectedMax);
	}

	/**
	 * Clamp example: with bounds 18 to 60 and selectedMax 40, setSelectedMinValue(50) gives
	 * min(50, 40) = 40, then max(18, 40) = 40. Unlike touch, these setters do not call the
	 * listener.
	 */
	public void setSelectedMinValue(T value) {
		selectedMin = Math.max(absoluteMinValue.doubleValue(), Math.min(value.doubleValue(), selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		selectedMax = Math.min(absoluteMaxValue.doubleValue(), Math.max(value.doubleValue(), selectedMin));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T toValue(double value) {
		if (absoluteMinValue instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(value));
		return (T) Double.valueOf(value);
	}

	private float thumbRadius() {
		return getHeight() / 2f;
	}

	/**
	 * Example: a width of 300 and a height of 40 give r = 20 and a track of 260 px from 20 to 280;
	 * with bounds 18 to 60, the value 39 maps to 20 + 21/42 × 260 = 150.
	 */
	private float valueToX(double value) {
		double min = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - min;
		float r = thumbRadius();
		return (float) (r + (value - min) / range * (getWidth() - 2 * r));
	}

	/**
	 * The inverse of valueToX, so x = 150 on the same bar gives 18 + 130/260 × 42 = 39; a touch
	 * outside the track gives a value past the bounds, and the touch handler clamps it.
	 */
	private double xToValue(float x) {
		double min = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - min;
		float r = thumbRadius();
		return min + (x - r) / (getWidth() - 2 * r) * range;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		float r = thumbRadius();
		// The whole track is drawn gray first, then the selected stretch and both thumbs in blue
		// on top of it.
		paint.setStrokeWidth(r / 2);
		paint.setColor(Color.GRAY);
		canvas.drawLine(r, y, getWidth() - r, y, paint);
		paint.setColor(Color.rgb(30, 136, 229));
		canvas.drawLine(valueToX(selectedMin), y, valueToX(selectedMax), y, paint);
		canvas.drawCircle(valueToX(selectedMin), y, r, paint);
		canvas.drawCircle(valueToX(selectedMax), y, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(x - valueToX(selectedMin));
			float toMax = Math.abs(x - valueToX(selectedMax));
			// The nearer thumb is taken. When both thumbs sit on the same spot, a touch to their
			// left takes the min thumb and any other touch takes the max thumb, so the pair can be
			// pulled apart in either direction.
			draggingMin = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin));
			if (getParent() != null) {
				// This stops a scrolling parent from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// the pressed thumb moves to the touch as well
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			double value = xToValue(x);
			if (draggingMin) {
				selectedMin = Math.max(absoluteMinValue.doubleValue(), Math.min(value, selectedMax));
			} else {
				selectedMax = Math.min(absoluteMaxValue.doubleValue(), Math.max(value, selectedMin));
			}
			invalidate();
			// The listener is called on every DOWN, MOVE and UP event, even when the value has not
			// changed.
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			}
			return true;
		}
		// Other actions, such as CANCEL, neither move a thumb nor notify the listener.
		return false;
	}
}

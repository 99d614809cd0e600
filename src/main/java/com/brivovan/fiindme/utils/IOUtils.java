package com.brivovan.fiindme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;

public class IOUtils {

	/**
	 * Returns a copy of the bitmap, same size, with its corners rounded by radius. A radius of half
	 * the side or more gives a circle or an oval.
	 */
	public static Bitmap getRoundedRectBitmap(Context context, Bitmap bitmap,
			int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the file at 1/sampleSize of its width and height; null when it cannot be decoded.
	 */
	public static Bitmap getSampleBitmap(Context context, String path,
			int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A map pin (a round head over a point) in blue for "male" and pink for any other gender. When
	 * imagePath names an existing picture, it is drawn round inside the head.
	 */
	public static Bitmap crateMapPinImage(Context context, String imagePath,
			String gender) {
		float density = context.getResources().getDisplayMetrics().density;
		int width = (int) (48 * density);
		int height = (int) (64 * density);
		float r = width / 2f;

		Bitmap pin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pin);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor("male".equalsIgnoreCase(gender) ? Color.rgb(30, 136, 229)
				: Color.rgb(236, 64, 122));
		Path point = new Path();
		point.moveTo(r * 0.3f, r * 1.5f);
		point.lineTo(r * 1.7f, r * 1.5f);
		point.lineTo(r, height);
		point.close();
		canvas.drawPath(point, paint);
		canvas.drawCircle(r, r, r, paint);

		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			Bitmap picture = getSampleBitmap(context, imagePath, 2);
			if (picture != null) {
				int size = (int) (r * 1.6f);
				Bitmap round = getRoundedRectBitmap(context,
						Bitmap.createScaledBitmap(picture, size, size, true),
						size / 2);
				canvas.drawBitmap(round, r - size / 2f, r - size / 2f, null);
			}
		}
		return pin;
	}
}

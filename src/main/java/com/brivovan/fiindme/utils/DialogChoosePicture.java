/*
 * Shows a two-item dialog for choosing a picture, then starts either the gallery picker or the
 * camera on behalf of the Activity passed in. The result therefore returns to that Activity's
 * onActivityResult with request code PICK_IMAGE or ACTION_IMAGE_CAPTURE. For the camera, the
 * output file's Uri is kept in mSelectedImageUri. The caller must read it from this same instance
 * once the capture result arrives, because the camera writes the image to that Uri.
 */
package com.brivovan.fiindme.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.brivovan.fiindme.R;

import java.io.File;
import java.io.IOException;

public class DialogChoosePicture extends Activity {

	public static final int PICK_IMAGE = 10;
	public static final int ACTION_IMAGE_CAPTURE = 11;
	public Uri mSelectedImageUri;

	public void showDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose Image Source");
		builder.setItems(R.array.choose_photo,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// Positions follow the order of entries in R.array.choose_photo: 0 opens
						// the gallery, 1 the camera, and any other position does nothing.
						switch (position) {
						case 0:
							launchGalleryToChoosePicture(context);
							break;
						case 1:
							try {
								onTakePhotoButtonClick(context);
							} catch (IOException e) {
								// A failure to create the capture file is only logged, and the
								// camera is then not started.
								e.printStackTrace();
								Log.d("test", "Exception while capture photo");
							}
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void launchGalleryToChoosePicture(Context context) {
		Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhoto.setType("image/*");
		((Activity) context).startActivityForResult(pickPhoto, PICK_IMAGE);
	}

	public void onTakePhotoButtonClick(final Context context) throws IOException {
		File photo = AppSettings.getFileForImageCapture(context);
		// The file is created empty beforehand if missing, so the Uri handed to the camera points
		// at an existing file.
		if (!photo.exists())
			photo.createNewFile();
		mSelectedImageUri = Uri.fromFile(photo);
		Log.d("test", "Camera Photo uri" + mSelectedImageUri.getPath());
		Intent keepTakingPicturesIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		keepTakingPicturesIntent
				.putExtra(MediaStore.EXTRA_OUTPUT, mSelectedImageUri);
		((Activity) context).startActivityForResult(keepTakingPicturesIntent,
				ACTION_IMAGE_CAPTURE);
	}

}

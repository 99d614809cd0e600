/*
 * Shows a member's profile or cover pictures one at a time, and lets the user swipe between them
 * and tap to make the shown one the default. The INTENT_SELECT_IMAGE extra picks the mode.
 * loadImages builds mImages, a list of local file paths derived from the server paths in the
 * Member extra, and shows index 0. Swipes move mCurrentItemPos and redraw through setImage. A tap
 * sends the shown picture's file name to the server through selectImage, and on success the path
 * is returned as the "result" extra before the activity finishes. A "finish" broadcast also closes
 * the screen; its receiver lives from onCreate to onDestroy.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.FileUtils;
import com.brivovan.fiindme.utils.IOUtils;
import com.brivovan.fiindme.utils.OnSwipeTouchListener;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GalleryActivity extends Activity {

    private ImageView mImgProfileGallery;
    private Context mContext;
    private Button mBtnSetImage;
    /**
     * Index into mImages of the picture on screen; it starts at 0, the entry loadImages shows
     * first.
     */
    private int mCurrentItemPos = 0;
    /**
     * Local file paths in slot order (main slot, then slots 1 to 4), added only for non-empty
     * slots, so an index is not a slot number: with the main profile slot empty and slot 1 set,
     * index 0 holds slot 1's file.
     */
    private ArrayList<String> mImages = new ArrayList<String>();
    private AppSettings mAppSettings;
    /**
     * When true, taps are ignored, so the pictures can be browsed but none can be chosen.
     */
    private boolean isOppUser = false;
    /**
     * Mode string compared case-insensitively with SELECT_IMAGE_PROFILE; any other value is
     * treated as cover mode by loadImages and selectImage.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mContext = this;
        mImgProfileGallery = (ImageView) findViewById(R.id.imgProfileGallery);
        mAppSettings = new AppSettings(mContext);
        // The flag is optional and stays false when the extra is absent.
        if (getIntent().hasExtra(Constants.INTENT_KEY_OPP_USER)) {
            isOppUser = getIntent().getExtras().getBoolean(Constants.INTENT_KEY_OPP_USER);
        }
        // Must be read before loadImages, which uses it to choose both the getter set and the
        // cache folder.
        type = getIntent().getExtras().getString(Constants.INTENT_SELECT_IMAGE);
        loadImages(type);
        mImgProfileGallery.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                Log.d("test", "Right Current pos:" + mCurrentItemPos + " size" + mImages.size());

                // Swiping right steps back one picture and does nothing at index 0; with three
                // images and position 2, it moves to 1 and shows mImages[1].
                if (mCurrentItemPos > 0 && mCurrentItemPos <= mImages.size()) {
                    mCurrentItemPos--;
                    String path = mImages.get(mCurrentItemPos);
                    Log.e("test", "path" + path);
                    if (!TextUtils.isEmpty(path)) {
                        setImage(path);
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                Log.d("test", "Left Current pos:" + mCurrentItemPos + " size" + mImages.size());

                // Swiping left steps forward and stops at the last index; with three images and
                // position 2, nothing changes.
                if (mCurrentItemPos < mImages.size() - 1 && mCurrentItemPos >= 0) {
                    mCurrentItemPos++;
                    String path = mImages.get(mCurrentItemPos);
                    Log.e("test", "path" + path);
                    // An empty path leaves the view unchanged, although the index has already
                    // moved.
                    if (!TextUtils.isEmpty(path)) {
                        setImage(path);
                    }
                }
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onClick() {
                // A tap only starts a server request; the activity closes later, from the response
                // listener.
                if(!isOppUser){
                    selectImage();

                }
            }
        });
        // Any broadcast with action "finish" closes the gallery; the pairing with
        // unregisterReceiver in onDestroy keeps the receiver from outliving the activity.
        registerReceiver(finishReceiver, new IntentFilter("finish"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Decodes the file through IOUtils.getSampleBitmap; when that returns null the view keeps
     * whatever it showed before, otherwise the view fills its parent and shows the bitmap.
     */
    private void setImage(String path) {
        Bitmap myPhoto = IOUtils.getSampleBitmap(mContext, path, 2);
        if (myPhoto != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            int imageHeight = myPhoto.getHeight();
            int imageWidth = myPhoto.getWidth();
            if (imageHeight > imageWidth) {
                mImgProfileGallery.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
            } else {
                mImgProfileGallery.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
            }
            mImgProfileGallery.setImageBitmap(myPhoto);
        }
    }

    /**
     * Handles the reply to selectImage. mCurrentItemPos is read when the reply arrives, so a swipe
     * made while the request runs changes which path is returned to the caller.
     */
    APIResponseListener apiResponseListenerSelectImage = new APIResponseListener() {

        @Override
        public void onSuccess(Object profile) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", mImages.get(mCurrentItemPos));
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onError(String message) {
            // Prefers the server's own message and falls back to fixed text only when that message
            // is null or empty.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Login Failed", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };


    /**
     * Sends only the last '/'-separated segment of the shown file's local path, so
     * ".../cover/abc.jpg" gives "abc.jpg". Profile mode sends the bare name; cover mode sends
     * "images/abc.jpg". Both also send the current user id from AppSettings.
     */
    private void selectImage() {
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        String[] images = mImages.get(mCurrentItemPos).split("/");
        String imageName = images[images.length - 1];
        BasicNameValuePair cmd, imageParam;
        if (type.equalsIgnoreCase(Constants.SELECT_IMAGE_PROFILE)) {
            cmd = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_DEFAULT_PROFILE);
            imageParam = new BasicNameValuePair(Constants.PARAM_DEFAULT_PROFILE, imageName);
        } else {
            cmd = new BasicNameValuePair(Constants.PARAM_COMMAND, Constants.COMMAND_DEFAULT_COVER);
            imageParam = new BasicNameValuePair(Constants.PARAM_DEFAULT_COVER, "images/" + imageName);
        }
        BasicNameValuePair userId = new BasicNameValuePair(Constants.PARAM_MYID, mAppSettings.getCurrentUserId());
        param.add(cmd);
        param.add(imageParam);
        param.add(userId);
        // The reply arrives through apiResponseListenerSelectImage, which returns the result and
        // finishes only on success; on error the gallery stays open.
        APICallTask apiTask = new APICallTask(mContext, apiResponseListenerSelectImage, param, true);
        apiTask.execute();
    }


    /**
     * Reads the Member extra and, for each non-empty slot, maps FILE_BASE_URL plus the slot's
     * relative path to a local file through FileUtils.getImageFileForUrl. Profile pictures go to
     * folder_profile and cover pictures to folder_cover. Cover slots are read only when the Member
     * is non-null. The slot order here fixes the order in which swipes visit the pictures.
     */
    private void loadImages(String type) {
        String base_url = Constants.FILE_BASE_URL;
        Member m = (Member) getIntent().getSerializableExtra(
                Constants.INTENT_KEY_MEMBER);
        if (type.equalsIgnoreCase(Constants.SELECT_IMAGE_PROFILE)) {
            Log.e("test", "" + mAppSettings.getImage(AppSettings.mKeyProfilePic1));
            Log.e("test", "" + mAppSettings.getImage(AppSettings.mKeyProfilePic2));
            Log.e("test", "" + mAppSettings.getImage(AppSettings.mKeyProfilePic3));
            Log.e("test", "" + mAppSettings.getImage(AppSettings.mKeyProfilePic4));
            Log.e("test", "" + mAppSettings.getImage(AppSettings.mKeyProfilePic5));
            if (!TextUtils.isEmpty(m.getProfilePic())) {
                mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getProfilePic(), Constants.folder_profile).getPath());
            }
            if (!TextUtils.isEmpty(m.getProfilePic1())) {
                mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getProfilePic1(), Constants.folder_profile).getPath());
            }
            if (!TextUtils.isEmpty(m.getProfilePic2())) {
                mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getProfilePic2(), Constants.folder_profile).getPath());
            }
            if (!TextUtils.isEmpty(m.getProfilePic3())) {
                mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getProfilePic3(), Constants.folder_profile).getPath());
            }
            if (!TextUtils.isEmpty(m.getProfilePic4())) {
                mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getProfilePic4(), Constants.folder_profile).getPath());
            }
        } else {
            if (m != null) {
                if (!TextUtils.isEmpty(m.getCoverPic())) {
                    mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getCoverPic(), Constants.folder_cover).getPath());
                }
                if (!TextUtils.isEmpty(m.getCoverPic1())) {
                    mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getCoverPic1(), Constants.folder_cover).getPath());
                }
                if (!TextUtils.isEmpty(m.getCoverPic2())) {
                    mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getCoverPic2(), Constants.folder_cover).getPath());
                }
                if (!TextUtils.isEmpty(m.getCoverPic3())) {
                    mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getCoverPic3(), Constants.folder_cover).getPath());
                }
                if (!TextUtils.isEmpty(m.getCoverPic4())) {
                    mImages.add(FileUtils.getImageFileForUrl(this, base_url + m.getCoverPic4(), Constants.folder_cover).getPath());
                }
            }
        }
        // Only position 0 is shown on entry. If its cached file does not exist yet, the view is
        // filled from the server using the URL of the mode's first non-empty slot, the one shown.
        if (mImages.size() > 0) {
            String path = mImages.get(mCurrentItemPos);
            Log.e("test", "path" + path);
            if (!TextUtils.isEmpty(path)) {
                setImage(path);
                if(!(new File(path).exists())){
                    String cover="";
                    // The folder defaults to the cover folder and switches to the profile folder
                    // only in profile mode, matching the folders used to build mImages.
                    String folder = Constants.folder_cover;
                    if (type.equalsIgnoreCase(Constants.SELECT_IMAGE_PROFILE)) {
                        cover = m.getProfilePic();
                        folder = Constants.folder_profile;
                        if (TextUtils.isEmpty(cover)) cover = m.getProfilePic1();
                        if (TextUtils.isEmpty(cover)) cover = m.getProfilePic2();
                        if (TextUtils.isEmpty(cover)) cover = m.getProfilePic3();
                        if (TextUtils.isEmpty(cover)) cover = m.getProfilePic4();
                    } else if(!TextUtils.isEmpty(m.getCoverPic())){
                        cover=m.getCoverPic();
                    }else if(!TextUtils.isEmpty(m.getCoverPic1())){
                        cover=m.getCoverPic1();
                    }else if(!TextUtils.isEmpty(m.getCoverPic2())){
                        cover=m.getCoverPic2();
                    }else if(!TextUtils.isEmpty(m.getCoverPic3())){
                        cover=m.getCoverPic3();
                    }else if(!TextUtils.isEmpty(m.getCoverPic4())){
                        cover=m.getCoverPic4();
                    }
                    FileUtils.setFullImageFileForUrl(mContext,base_url+cover,folder,mImgProfileGallery,null);
                }
            }
        } else {
            // With no non-empty slot there is nothing to show or choose, so a mode-specific toast
            // is shown and the activity closes at once.
            if (type.equalsIgnoreCase(Constants.SELECT_IMAGE_PROFILE)) {
                Toast.makeText(mContext, "No images uploaded for profile!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "No images uploaded for cover!!", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}

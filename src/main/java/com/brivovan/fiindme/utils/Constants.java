/*
 * Holds the shared string keys and values used across the app. These cover the server endpoint and
 * its file folder, request parameter names and Command values for server calls, intent and bundle
 * keys passed between screens, and Facebook field and permission strings. A helper prepares the
 * storage path for a recorded video. Apart from SELECT_PHOTO and the three Facebook constants,
 * every field is a non-final public static, so any code can reassign it and every reader then sees
 * the new value. getCaptureVideoFile reassigns file_profile_capturedvideo in exactly this way.
 */
package com.brivovan.fiindme.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static String GCM_ID = "YOUR_GCM_SENDER_ID";
    /**
     * The request endpoint ends in '?', so a query string built from the PARAM_ keys and a Command
     * value can follow it directly; FILE_BASE_URL is the same folder without the script name.
     */
    public static String BASE_URL = "https://203.0.113.10/~appuser/findme/ReceiveUploads.php?";
    public static String FILE_BASE_URL = "https://203.0.113.10/~appuser/findme/";
    public static String APP_URL = "https://play.google.com/store/apps/details?id=com.brivovan.fiindme";

    //Common
    public static String PARAM_COMMAND = "Command";

    // Parameters
    public static String PARAM_EMAIL = "Email";
    /**
     * Differs from PARAM_EMAIL only in letter case; they are two distinct keys, so use the one the
     * specific request expects.
     */
    public static String PARAM_email = "email";
    public static String PARAM_PASSWORD = "Password";
    public static String PARAM_PASSWORD_NEW = "PasswordNew";
    public static String PARAM_DEVICE_TYPE = "Devicetype";
    /**
     * Value sent under PARAM_DEVICE_TYPE to mark a request as coming from this platform.
     */
    public static String PARAM_DEVICE_TYPE_ANDROID = "A";
    public static String PARAM_REG_ID = "Deviceid";
    public static String PARAM_NAME = "Name";
    public static String PARAM_LAST_NAME = "lastname";
    public static String PARAM_USERNAME = "UserName";
    public static String PARAM_GENDER = "Gender";
    public static String PARAM_AGE = "Age";
    public static String PARAM_COUNTRY = "Country";
    public static String PARAM_CITY = "city";
    public static String PARAM_ADDRESS = "address";
    public static String PARAM_LOCATION_ON_OFF = "locationonoff";
    public static String PARAM_ZODIAC = "Zodiac";
    public static String PARAM_PERSONAL_INFO = "Persoinfo";
    public static String PARAM_DEFAULT_PER = "Defaultper";
    public static String PARAM_PERSONALITY = "Personality";
    public static String PARAM_INTRESTED_IN = "IntrestedIn";
    public static String PARAM_DOB = "Dob";
    public static String PARAM_AGE_GROUP = "AgeGroup";
    public static String PARAM_DELETE = "delete";
    public static String PARAM_MYID = "MyID";
    public static String PARAM_OPPID = "OppID";
    public static String PARAM_ISBLOCK = "isblock";
    public static String PARAM_ID = "ID";
    public static String PARAM_FOLLOWING_ID = "FollowingId";
    public static String PARAM_MESSAGE = "Message";
    public static String PARAM_CHAT_DATE_TIME = "DateTime";
    public static String PARAM_LAT = "Lati";
    public static String PARAM_LONG = "Long";
    /**
     * These two parameter keys share their text with COMMAND_DEFAULT_PROFILE and
     * COMMAND_DEFAULT_COVER below, so the same word can appear both as a key and as a Command
     * value.
     */
    public static String PARAM_DEFAULT_PROFILE = "DefProfile";
    public static String PARAM_DEFAULT_COVER = "DefCover";


    // commands
    public static String COMMAND_LOGIN = "UserLogin";
    public static String COMMAND_SIGNUP = "UserRegistration";
    public static String COMMAND_FORGOT_PASSWORD = "ForgotPassword";
    public static String COMMAND_RESET_PASSWORD = "SetNewPassword";
    public static String COMMAND_Update_First_Login = "UpdateFirstLoginMessage";
    public static String COMMAND_USERLIST = "UserList";
    public static String COMMAND_CHATHISTORY = "Chathistory";
    public static String COMMAND_PROFILE_DETAILS = "ProfileView";
    public static String COMMAND_LOCATION_ON_OFF = "LocationPrivacy";
    /**
     * Same value as COMMAND_CHECK_IN_POSITION at the end of this list; either name sends the
     * identical command.
     */
    public static String COMMAND_UPDATE_CHECK_IN_POSITION = "UpdateCheckInPosition";
    public static String COMMAND_UPDATE_PROFILE = "UpdateProfile";
    public static String COMMAND_FB_LOGIN = "FbRegistration";
    public static String COMMAND_CHECK_USER_EXISTS = "FbCheckUser";
    public static String COMMAND_PROFILE_FOLLOW = "Follow";
    public static String COMMAND_PROFILE_UNFOLLOW = "UnFollow";
    public static String COMMAND_UPDATE_PERSONALITY = "UpdatePersonality";
    public static String COMMAND_CHAT = "Chat";
    public static String COMMAND_FOLLOWERSLIST = "FollowersList";
    public static String COMMAND_FOLLOWINGLIST = "FollowingList";
    public static String COMMAND_UPDATE_POSITION = "UpdatePosition";
    public static String COMMAND_SING_OUT = "SignOut";
    public static String COMMAND_DEFAULT_COVER = "DefCover";
    public static String COMMAND_DEFAULT_PROFILE = "DefProfile";
    public static String COMMAND_CHATTING_REPLY = "Reply";
    public static String COMMAND_CHATTING_BLOCK = "BlockUser";
    public static String COMMAND_SPAM = "Spam";
    public static String COMMAND_CHECK_IN_POSITION = "UpdateCheckInPosition";

    //put intent keys
    public static String INTENT_ID = "ID";
    public static String INTENT_OPP_ID = "OPP_ID";
    public static String INTENT_CURRENTUSER_PROFILE_PIC = "current_profilepic";
    public static String INTENT_OPPUSER_PROFILE_PIC = "opp_profilepic";
    public static String INTENT_BLOCK = "BLOCK";
    public static String INTENT_SELECT_IMAGE = "select_image";

    //bundle keys
    public static final int SELECT_PHOTO = 99;
    public static String INTENT_KEY_MEMBER = "member";
    public static String INTENT_MESSAGE = "message";
    public static String INTENT_KEY_SINGOUT = "singout";
    public static String INTENT_KEY_EXIT = "exit";
    public static String INTENT_KEY_OPP_USER = "opp_user";

    public static String CHECK_IN_ICON = "http://203.0.113.10/~appuser/icon.png";
    public static String INTENT_ACTION_NEW_MESSAGE = "new_message";
    public static String SELECT_IMAGE_PROFILE = "select_image_profile";
    public static String SELECT_IMAGE_COVER = "select_image_cover";
    // video making
    public static String file_profile_video = "";
    /**
     * Evaluated once at class load from the external storage root; getCaptureVideoFile later
     * replaces it with a path inside a video subfolder.
     */
    public static String file_profile_capturedvideo = (Environment
            .getExternalStorageDirectory().getAbsolutePath()) + "/myvideo.mp4";

    /**
     * Picks the video path from the storage state, stores it in file_profile_capturedvideo and
     * returns it once its folder exists; only the folder is created, never the video file itself.
     */
    public static String getCaptureVideoFile() {
        // sdcard is present
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Reached only when external storage is MEDIA_MOUNTED, meaning readable and writable;
            // in any other state the app's private data folder under its package name is used
            // instead.
            file_profile_capturedvideo = Environment.getExternalStorageDirectory()
                    .getPath() + "/video/myvideo.mp4";
        } else {
            file_profile_capturedvideo = "/data/data/com.brivovan.fiindme/video/myvideo.mp4";
        }
        File file = new File(file_profile_capturedvideo);
        // File.delete removes a directory only when it is empty, so a folder still holding a
        // previous video stays in place; mkdirs below then makes sure the folder exists in both
        // cases.
        if (file.getParentFile().exists()) {
            file.getParentFile().delete();
        }
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    //Facebook
    public static final String FB_FIELDS_PARAM = "fields";
    /**
     * Graph API field expansion that fetches each album's id, name, count and cover photo,
     * together with each photo's id, icon, picture, source and name, in a single request.
     */
    public static final String FB_PHOTO_ALBUM_FIELDS = "albums.fields(id,name,photos.fields(id,icon,picture,source,name),count,cover_photo)";
    /**
     * The array reference is final, but its elements can still be changed by any caller.
     */
    public static final String[] FACEBOOK_PERMS = new String[]{"user_about_me", "user_photos"};
    /**
     * Profile and cover folder names differ in capitalization, which matters on case-sensitive
     * file systems.
     */
    public static String folder_profile = "profilePic";
    public static String folder_cover = "CoverPic";
}

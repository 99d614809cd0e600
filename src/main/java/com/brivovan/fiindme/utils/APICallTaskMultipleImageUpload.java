/*
 * Sends one multipart POST built from the name-value parameters, which go into the query string,
 * plus profile photos, cover photos, a single image and a video as file parts. A progress dialog
 * that cannot be cancelled stays up for the whole call. onPreExecute shows it on the UI thread,
 * doInBackground builds and sends the request through MultipartUtility and parses the reply, and
 * onPostExecute dismisses the dialog and passes the JSON to deliver. Each constructor fills only
 * its own fields; the fields left null are skipped when the parts are built.
 */
package com.brivovan.fiindme.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brivovan.fiindme.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class APICallTaskMultipleImageUpload extends
		AsyncTask<Object, Object, JSONObject> {

	private String TAG = "APICallTask";
	private APIResponseListener mApiCallResponse;
	private Context mContext;
	private List<NameValuePair> mListParameters;
	private String mImgPath;
	private HashMap<Integer, String> paramProfilePhotos;
	private HashMap<Integer, String> paramCoverPhotos;
	private ProgressDialog mDialog;
	private String videoPath;

	public APICallTaskMultipleImageUpload(Context context,
			APIResponseListener apiCallResponse,
			List<NameValuePair> param,String imagePath) {
		mApiCallResponse = apiCallResponse;
		mContext = context;
		mListParameters = param;
		mImgPath = imagePath;
	}

	public APICallTaskMultipleImageUpload(Context context,
			APIResponseListener apiCallResponse,
			List<NameValuePair> param, HashMap<Integer, String> paramProfilePhotos,
			HashMap<Integer, String> paramCoverPhotos,String videopath) {
		mApiCallResponse = apiCallResponse;
		mContext = context;
		mListParameters = param;
		this.paramProfilePhotos = paramProfilePhotos;
		this.paramCoverPhotos = paramCoverPhotos;
		this.videoPath = videopath;
		Log.e("test", "video path:"+videoPath);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setContentView(R.layout.custom_progress_dailog);
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		try {
			// getQuery already URL-encodes the values, so the space replacement below only affects
			// spaces that remain elsewhere in the URL.
			String requestURL = Constants.BASE_URL + getQuery(mListParameters);

			String charset = "UTF-8";
			String filePath = null;

			requestURL = requestURL.replace(" ", "%20");
			Log.e(TAG, "multipart URL:" + requestURL);

			MultipartUtility multipart = new MultipartUtility(requestURL,
					charset);

			// Map key 0 becomes part "ProfilePic" without checking that the file exists. Keys 1 to
			// 4 become "ProfilePic1" to "ProfilePic4" only when the file exists, and higher keys
			// are ignored. For example, {0:a, 2:b, 7:c} sends a as ProfilePic and b as
			// ProfilePic2, and drops c.
			if (paramProfilePhotos != null && paramProfilePhotos.size() > 0
					&& paramProfilePhotos.containsKey(0)
					&& paramProfilePhotos.get(0) != null) {
				filePath = paramProfilePhotos.get(0);
				multipart.addFilePart("ProfilePic", new File(filePath));
			}

			if (paramProfilePhotos != null) {
				for (int i = 1; i < 5; i++) {
					if (paramProfilePhotos.containsKey(i)) {
						if (paramProfilePhotos.get(i) != null) {

							File file = new File(paramProfilePhotos.get(i));
							if (file.exists()) {
								multipart.addFilePart("ProfilePic" + i,
										new File(paramProfilePhotos.get(i)));
							} else {
								Log.d("test", "Profile photo " + i
										+ " not exists");
							}
						} else {
							Log.d("test", "Path null");
						}
					}

				}
			}

			// Cover photos follow the same key rules as profile photos, using the part names
			// "CoverPic" and "CoverPic1" to "CoverPic4".
			if (paramCoverPhotos != null && paramCoverPhotos.size() > 0
					&& paramCoverPhotos.containsKey(0)
					&& paramCoverPhotos.get(0) != null) {
				filePath = paramCoverPhotos.get(0);
				multipart.addFilePart("CoverPic", new File(filePath));
			}

			if (paramCoverPhotos != null) {
				for (int i = 1; i < 5; i++) {
					if (paramCoverPhotos.containsKey(i)) {

						if (paramCoverPhotos.get(i) != null) {
							File file = new File(paramCoverPhotos.get(i));
							if (file.exists()) {
								multipart.addFilePart("CoverPic" + i,
										new File(paramCoverPhotos.get(i)));
							} else {
								Log.d("test", "Cover photo " + i
										+ " not exists");
							}
						} else {
							Log.d("test", "Path null");
						}
					}

				}
			}
			// The single image path is sent under the same part name "ProfilePic" as profile map
			// key 0.
			if (!TextUtils.isEmpty(mImgPath)) {
				multipart.addFilePart("ProfilePic", new File(mImgPath));
			}
			if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
				multipart.addFilePart("ProfileVideo", new File(videoPath));
			}

			List<String> response = multipart.finish();

			System.out.println("SERVER REPLIED:");

			// First non-blank line of the reply is the JSON response
			for (String line : response) {

				if (!TextUtils.isEmpty(line.trim())) {

					System.out.println(line);
					// Only the first non-blank line is parsed. If it is not valid JSON, the
					// general catch below handles it, and a reply that is entirely blank falls
					// through; both cases return null.
					return new JSONObject(line);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result makes deliver call onError(null).
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the listener runs, and the field is cleared so the dialog
		// is not reused.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		deliver(result, mApiCallResponse);
	}

	/**
	 * Hands Response.Data to onSuccess when Data.Success is "True", else Data.Message to onError;
	 * no reply gives onError(null). APICallTask answers the same way.
	 */
	static void deliver(JSONObject result, APIResponseListener mApiCallResponse) {
		// A missing Response, Data, Success or Message key throws JSONException, which reaches
		// onError as the exception's message. Success is compared ignoring case, so "true" also
		// counts as success.
		try {
			if (result == null) {
				mApiCallResponse.onError(null);
			} else {
				if (result.getJSONObject("Response").getJSONObject("Data")
						.getString("Success").equalsIgnoreCase("True")) {
					mApiCallResponse.onSuccess(result.getJSONObject("Response")
							.getJSONObject("Data"));
				} else {
					mApiCallResponse.onError(result.getJSONObject("Response")
							.getJSONObject("Data").getString("Message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mApiCallResponse.onError(e.getMessage());
		}
	}

	/**
	 * Changes the caller's list in place: the list is cleared and refilled with its distinct
	 * pairs. Because a HashSet has no order, the order of parameters in the URL can differ from
	 * the original list.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Removes duplicate parameters
		HashSet hs = new HashSet();
		hs.addAll(params);
		params.clear();
		params.addAll(hs);

		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(pair.getName());
			result.append("=");
			// URLEncoder encodes spaces as "+", and the replace turns them into "%20". For
			// example, "a b" becomes "a+b" and then "a%20b".
			String value =    URLEncoder.encode(pair.getValue()).replace("+", "%20");
			result.append(value);
		}

		Log.d(TAG, "URL PARAM:" + result.toString());
		return result.toString();
	}
}

/*
 * Only execute() may start the task, and it is called on the UI thread, so that onPreExecute and
 * onPostExecute run there around the background request. The progress dialog, if any, opens before
 * the request and closes before the result is delivered. Any failure in the background step,
 * whether network or JSON parsing, becomes a null result.
 */
package com.brivovan.fiindme.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovan.fiindme.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the parameters as a GET query to Constants.BASE_URL. The JSON reply goes to the listener
 * on the UI thread, the same way as in APICallTaskMultipleImageUpload.
 */
public class APICallTask extends AsyncTask<Object, Object, JSONObject> {

	private APIResponseListener mApiCallResponse;
	private Context mContext;
	private List<NameValuePair> mListParameters;
	private String mProgressText;
	private boolean mShowProgress;
	private ProgressDialog mDialog;

	/**
	 * When showProgress is false no dialog is made; when it is true, a null or empty progressText
	 * picks the custom layout instead of a text message.
	 */
	public APICallTask(Context context, String progressText,
			APIResponseListener apiCallResponse, List<NameValuePair> param,
			boolean showProgress) {
		mContext = context;
		mProgressText = progressText;
		mApiCallResponse = apiCallResponse;
		mListParameters = param;
		mShowProgress = showProgress;
	}

	public APICallTask(Context context, APIResponseListener apiCallResponse,
			List<NameValuePair> param, boolean showProgress) {
		this(context, null, apiCallResponse, param, showProgress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mShowProgress) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			if (!TextUtils.isEmpty(mProgressText)) {
				mDialog.setMessage(mProgressText);
				mDialog.show();
			} else {
				// The content is replaced after show() because a ProgressDialog installs its own
				// layout when it is first shown, so a view set earlier would be overwritten.
				mDialog.show();
				mDialog.setContentView(R.layout.custom_progress_dailog);
			}
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		try {
			Bundle bundle = new Bundle();
			// Bundle keys are unique, so when a parameter name repeats, only its last value is
			// sent.
			for (NameValuePair pair : mListParameters) {
				bundle.putString(pair.getName(), pair.getValue());
			}
			String response = HttpHelper.doGet(Constants.BASE_URL, bundle);
			// An empty or non-JSON body throws here and ends as onError(null).
			return new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Dropping the reference stops the finished task from holding on to the dialog and its
		// Context.
		mDialog = null;
		// Success and failure, including a null result, reach the listener through the same
		// routine as the image-upload task.
		APICallTaskMultipleImageUpload.deliver(result, mApiCallResponse);
	}
}

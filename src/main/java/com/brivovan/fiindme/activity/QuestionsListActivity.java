/*
 * Runs a quiz screen that shows one question at a time with two or three radio answers and stores
 * each choice in shared preferences under its question number. It derives a four-letter
 * personality code from the first twenty answers. Each click records the choice, recomputes the
 * code in calculateAnswers and calls loadQuestion. loadQuestion shows the next question, advances
 * mCurrntPos and sends the code plus the choices for questions 21 to 25 through updatePersonality.
 * Once the position passes the end, the screen finishes and opens home, and the server reply then
 * shows its message and opens the profile.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Question;
import com.brivovan.fiindme.utils.APICallTask;
import com.brivovan.fiindme.utils.APIResponseListener;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.QuestionFactory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsListActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private TextView mTxtQuestion;
	private RadioButton  mRdoAns1, mRdoAns2, mRdoAns3;
	private RadioGroup mRdoGroupAns;

	private ArrayList<Question> mQuestions;
	/**
	 * One-based position. After loadQuestion shows question n it holds n+1, so onClick reads
	 * mCurrntPos-1 as the question on screen and passes mCurrntPos to load the next one.
	 */
	private int mCurrntPos = 1;
	/**
	 * Answers given in this instance in click order: 1, 2 or 3, or 0 for a skip. It starts empty
	 * on each create, unlike the saved preferences.
	 */
	private ArrayList<Integer> mListAnswers;
	private TextView txtListOfQuestions;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Closes this screen when a broadcast with action "finish" arrives. It is registered in
	 * onCreate and unregistered in onDestroy, and the two must stay paired because unregistering a
	 * receiver that is not registered throws.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			QuestionsListActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_questions);
		mContext = this;
		pref = getSharedPreferences(AppSettings.mSharedPrefName, Context.MODE_PRIVATE);
		editor = pref.edit();
		mTxtQuestion = (TextView) findViewById(R.id.txtQuestion);
		mListAnswers = new ArrayList<Integer>();
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		mRdoAns1 = (RadioButton) findViewById(R.id.rdoAns1);
		mRdoAns2 = (RadioButton) findViewById(R.id.rdoAns2);
		mRdoAns3 = (RadioButton) findViewById(R.id.rdoAns3);
		mRdoGroupAns = (RadioGroup) findViewById(R.id.rdoGrpAns);
		txtListOfQuestions = (TextView) findViewById(R.id.txtListOfQuestions);
		mQuestions = QuestionFactory.getAllQuestions();
		// Loading question 1 also sends a first update carrying the default code, before any
		// answer is given.
		loadQuestion(mCurrntPos);
		
		registerReceiver(finishReceiver, new IntentFilter("finish")); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	private void loadQuestion(int questionNumber) {
		Log.e("test", "questionNumber:"+questionNumber+" mCurrntPos:"+mCurrntPos);
		// After question 25 the position reaches 26, which ends the quiz and goes home. It then
		// moves past 26, so that only this last update shows the message and profile screen.
		if (mCurrntPos>=26) {
			// finish only schedules the close, so the rest of this branch still runs: the position
			// moves to 27, the update is sent and home is opened.
			finish();
			mCurrntPos++;
			updatePersonality();
			startActivity(new Intent(mContext, HomeActivity.class));
		} else {

			txtListOfQuestions.setText(questionNumber+" of 25 questions");

			// Both the group and each button are cleared so the previous question's choice never
			// carries over. The saved value below then restores this question's own choice, and 0
			// (nothing saved, or a skip) leaves all unchecked.
			mRdoGroupAns.clearCheck();
			mRdoAns1.setChecked(false);
			mRdoAns2.setChecked(false);
			mRdoAns3.setChecked(false);
			int answer = pref.getInt(questionNumber+"", 0);
			if (answer==1) {
				mRdoAns1.setChecked(true);	
			}else if(answer==2){
				mRdoAns2.setChecked(true);
			}else if(answer==3){
				mRdoAns3.setChecked(true);
			}
			
			// When the number is one past the last question, only the update is sent: the question
			// text stays and the position does not move.
			if (questionNumber == mQuestions.size()+1) {
				updatePersonality();
			} else {
				Question question = mQuestions.get(questionNumber-1);
				mTxtQuestion.setText(question.getQuetion());
				mRdoAns1.setText("\t" + question.getAnswers().get(0));
				mRdoAns2.setText("\t" + question.getAnswers().get(1));
				// Questions with two answers hide the third button, so only 1 or 2 can be chosen
				// for them.
				if(question.getAnswers().size()>2){
					mRdoAns3.setText("\t" + question.getAnswers().get(2));
					mRdoAns3.setVisibility(View.VISIBLE);
				}else{
					mRdoAns3.setVisibility(View.GONE);
				}
				mCurrntPos++;
				updatePersonality();
			}
		}
	}
	
	/**
	 * Sends the command, the current user id, the latest code from calculateAnswers and the
	 * choices for questions 21 to 25 joined by commas, such as "1,0,2,3,0" when 22 and 25 were
	 * skipped. The reply goes to apiResponseListenerUpdatePersonality.
	 */
	private void updatePersonality() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair pairCommand = new BasicNameValuePair(Constants.PARAM_COMMAND,
				Constants.COMMAND_UPDATE_PERSONALITY);
		NameValuePair id = new BasicNameValuePair(Constants.PARAM_ID, 
				new AppSettings(mContext).getCurrentUserId());
		NameValuePair personality = new BasicNameValuePair(Constants.PARAM_PERSONALITY, 
				personalityResult);
		NameValuePair last5Ans = new BasicNameValuePair("last5Ans", 
				ans21+","+ans22+","+ans23+","+ans24+","+ans25);
		
		param.add(pairCommand);
		param.add(id);
		param.add(personality);
		param.add(last5Ans);
		APICallTask task = new APICallTask(mContext,
				apiResponseListenerUpdatePersonality, param,true);
		task.execute();
	}
	
	APIResponseListener apiResponseListenerUpdatePersonality = new APIResponseListener() {
		@Override
		public void onSuccess(Object profileResponce) {
			// The message and profile screen appear only once the position has passed 26, which
			// loadQuestion does after question 25; while question 25 is shown the position is 26.
			if (mCurrntPos > mQuestions.size()+1) {
				try {
					// The reply is cast to JSONObject; a missing "Message" key is caught and only
					// printed, and the profile is then not opened.
					Toast.makeText(
							mContext,
							((JSONObject) profileResponce).getString("Message"),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(mContext, ProfileActivity.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onError(String error) {
		} 
	};
	
	/**
	 * Matches what calculateAnswers yields for an empty list, so updates sent before any answer
	 * carry the same code.
	 */
	private String personalityResult = "ESTj";	
	/**
	 * Choices for questions 21 to 25 as "1" to "3". A skipped one stays "0".
	 */
	private String ans21 = "0";	
	private String ans22 = "0";	
	private String ans23 = "0";	
	private String ans24 = "0";	
	private String ans25 = "0";	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			// Questions 21 to 25 also keep their choice in their own field for last5Ans. Nothing
			// changes when no button is checked.
			if (mCurrntPos-1==21) {
				if (mRdoAns1.isChecked()) {
					ans21 = "1";
				} else if (mRdoAns2.isChecked()) {
					ans21 = "2";
				} else if (mRdoAns3.isChecked()) {
					ans21 = "3";
				}
			}
			if (mCurrntPos-1==22) {
				if (mRdoAns1.isChecked()) {
					ans22 = "1";
				} else if (mRdoAns2.isChecked()) {
					ans22 = "2";
				} else if (mRdoAns3.isChecked()) {
					ans22 = "3";
				}
			}
			if (mCurrntPos-1==23) {
				if (mRdoAns1.isChecked()) {
					ans23 = "1";
				} else if (mRdoAns2.isChecked()) {
					ans23 = "2";
				} else if (mRdoAns3.isChecked()) {
					ans23 = "3";
				}
			}
			if (mCurrntPos-1==24) {
				if (mRdoAns1.isChecked()) {
					ans24 = "1";
				} else if (mRdoAns2.isChecked()) {
					ans24 = "2";
				} else if (mRdoAns3.isChecked()) {
					ans24 = "3";
				}
			}
			if (mCurrntPos-1==25) {
				if (mRdoAns1.isChecked()) {
					ans25 = "1";
				} else if (mRdoAns2.isChecked()) {
					ans25 = "2";
				} else if (mRdoAns3.isChecked()) {
					ans25 = "3";
				}
			}
			
			// The answer goes into mListAnswers and the code is recomputed before loadQuestion, so
			// the update sent while loading already carries it.
			if (mRdoAns1.isChecked()) {
				mListAnswers.add(1);
				editor.putInt((mCurrntPos-1)+"", 1);
				calculateAnswers();
				loadQuestion(mCurrntPos);
			} else if (mRdoAns2.isChecked()) {
				mListAnswers.add(2);
				editor.putInt((mCurrntPos-1)+"", 2);
				calculateAnswers();
				loadQuestion(mCurrntPos);
			} else if (mRdoAns3.isChecked()) {
				mListAnswers.add(3);
				editor.putInt((mCurrntPos-1)+"", 3);
				calculateAnswers();
				loadQuestion(mCurrntPos);
			} else {
				Toast.makeText(mContext, "Select Answer", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.btnSkip:
			// A skip stores 0, so revisiting this question shows nothing checked, and adds 0 to
			// mListAnswers, so each later answer stays at its own question's index.
			mListAnswers.add(0);
			editor.putInt((mCurrntPos-1)+"", 0);
			loadQuestion(mCurrntPos);
			// Here the update is sent before the recount, which leaves the code unchanged anyway,
			// since 0 counts toward no letter.
			calculateAnswers();
			break;

		case R.id.btnCancel:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Quiz Reminder");
			builder.setMessage("Complete the Quiz to see who you are compatible with.");
			builder.setPositiveButton("Continue", null);
			builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancel marks the current question as skipped and commits at once, because
					// the click's own commit already ran when the dialog was shown. It then sends
					// the current code and returns home.
					editor.putInt((mCurrntPos-1)+"", 0);
					editor.commit();
					updatePersonality();
					startActivity(new Intent(mContext, HomeActivity.class));
					finish();
				}
			});
			builder.show();
			break;
		case R.id.btnHome:
			startActivity(new Intent(mContext, HomeActivity.class));
			finish();
			break;

		default:
			break;
		}
		// One commit covers every putInt made in this click; the Cancel dialog's button commits its
		// own.
		editor.commit();
	}

	private void calculateAnswers() {
		int totalAnswers = mListAnswers.size();
		int setOneACount = 0;
		int setOneBCount = 0;
		int setTwoACount = 0;
		int setTwoBCount = 0;
		int setThreeACount = 0;
		int setThreeBCount = 0;
		int setFourACount = 0;
		int setFourBCount = 0;

		// Index i is the question number less one, because a skip adds 0 to mListAnswers. Blocks of
		// five map to one letter pair: 0-4 E/I, 5-9 S/N, 10-14 T/F, 15-19 j/p. Questions past the
		// twentieth, skips and any answer of 3 count toward no letter.
		for (int i = 0; i < totalAnswers; i++) {
			int answer = mListAnswers.get(i);
			if (i < 5) {
				if (answer == 1) {
					setOneACount++;
				}
				if (answer == 2) {
					setOneBCount++;
				}
			}
			if (i >= 5 && i < 10) {
				if (answer == 1) {
					setTwoACount++;
				}
				if (answer == 2) {
					setTwoBCount++;
				}
			}
			if (i >= 10 && i < 15) {
				if (answer == 1) {
					setThreeACount++;
				}
				if (answer == 2) {
					setThreeBCount++;
				}
			}

			if (i >= 15 && i < 20) {
				if (answer == 1) {
					setFourACount++;
				}
				if (answer == 2) {
					setFourBCount++;
				}
			}
		}

		String setOneResult = setOneACount >= setOneBCount ? "E" : "I";
		String setTwoResult = setTwoACount >= setTwoBCount ? "S" : "N";
		String setThreeResult = setThreeACount >= setThreeBCount ? "T" : "F";
		String setFourResult = setFourACount >= setFourBCount ? "j" : "p";
		personalityResult = setOneResult+setTwoResult+setThreeResult+setFourResult;
		Log.d("test", "Result:" + setOneResult + ":" + setTwoResult + ":"
				+ setThreeResult + ":" + setFourResult);
	}
}

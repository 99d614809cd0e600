/*
 * Runs the 25-question personality quiz in QuestionsListActivity for a freshly registered member
 * and checks what the server stores. take feeds a string of answers, leaves through Cancel or by
 * completing all 25 questions, and asserts the screens started afterwards. The tests then check
 * the four-letter Personality and the last5Ans field in the returned member map. The expected
 * results show one letter per block of five questions and no letter from questions 21 to 25.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionsListActivityTest {

	/**
	 * Indexed by answer - '1', so '1' picks rdoAns1 and '3' picks rdoAns3; any character other
	 * than 's' or '1' to '3' falls outside the array.
	 */
	private static final int[] ANSWERS = { R.id.rdoAns1, R.id.rdoAns2, R.id.rdoAns3 };

	private StubServer server;
	private String email;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
		email = Api.email("Quinn");
		// Each test starts signed in as a new member; the email is kept so take can read the
		// member back from the server.
		Api.signIn(Api.register("Quinn", email, "Male"));
	}

	private QuestionsListActivity open() {
		return Robolectric.buildActivity(QuestionsListActivity.class).setup().get();
	}

	/**
	 * Answers question after question ('1' to '3' pick that answer, 's' skips); short of 25 it leaves
	 * through the Cancel dialog, after 25 the message and the profile screen follow Home. Returns the
	 * member as the server then holds it.
	 */
	private Map<String, String> take(QuestionsListActivity quiz, String answers) {
		for (char answer : answers.toCharArray()) {
			// A skip taps no radio button and presses btnSkip; any other character selects an
			// answer and presses btnOk.
			if (answer != 's') {
				quiz.findViewById(ANSWERS[answer - '1']).performClick();
			}
			quiz.findViewById(answer == 's' ? R.id.btnSkip : R.id.btnOk).performClick();
			// Waits for the latest dialog to close before the next answer, so taps never land
			// while a request is pending.
			assertTrue(AppStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		// The length counts skips too, so "2s" is two questions shown and leaves through Cancel,
		// while 25 characters reach the end of the quiz.
		if (answers.length() < 25) {
			quiz.findViewById(R.id.btnCancel).performClick();
			AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Quiz Reminder", shadowOf(reminder).getTitle().toString());
			reminder.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			// Idles the main looper so the work queued by the reminder's button runs before the
			// progress dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppStart.idleUntil(() -> !progress.isShowing()));
		assertTrue(quiz.isFinishing());
		// Only a finished quiz shows the toast and starts ProfileActivity ahead of HomeActivity;
		// both paths end with Home and nothing after it.
		if (answers.length() == 25) {
			assertEquals("Personality updated.", ShadowToast.getTextOfLatestToast());
			assertEquals(ProfileActivity.class.getName(),
					shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(HomeActivity.class.getName(),
				shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(quiz).getNextStartedActivity());
		return server.member(email);
	}

	@Test
	public void quizKeepsAnswersAndSendsPersonality() {
		QuestionsListActivity quiz = open();
		assertEquals("1 of 25 questions", ((TextView) quiz.findViewById(R.id.txtListOfQuestions)).getText());
		assertEquals("\tAct first and reflect later", ((TextView) quiz.findViewById(R.id.rdoAns1)).getText());
		// The first question offers two answers, so the third radio button is gone.
		assertEquals(View.GONE, quiz.findViewById(R.id.rdoAns3).getVisibility());
		quiz.findViewById(R.id.btnOk).performClick();
		// OK with nothing selected only toasts and does not advance.
		assertEquals("Select Answer", ShadowToast.getTextOfLatestToast());
		// Answer 2 on question 1 tips the first block to I; blocks with no answers fall to their
		// first letters S, T and j.
		assertEquals("ISTj", take(quiz, "2s").get("Personality"));

		QuestionsListActivity again = open();
		// A reopened quiz shows the answer saved for question 1 already checked.
		assertTrue(((RadioButton) again.findViewById(R.id.rdoAns2)).isChecked());
		Map<String, String> member = take(again, "22222222222222222222" + "12312");
		assertEquals("INFp", member.get("Personality"));
		// last5Ans holds the answers to questions 21 to 25 in order, here 1, 2, 3, 1, 2.
		assertEquals("1,2,3,1,2", member.get("last5Ans"));
	}

	@Test
	public void personalityLettersCountGivenAnswersInBlocksOfFive() {
		// A tie in a block goes to the first letter.
		assertEquals("INFj", take(open(), "222222222222222" + "2211").get("Personality"));
		// A skip keeps each later answer in its own question's block.
		assertEquals("INTj", take(open(), "s22222").get("Personality"));
		// Questions 21 to 25 count toward no letter.
		Map<String, String> member = take(open(), "ssssssssssssssssss" + "22" + "33322");
		assertEquals("ESTp", member.get("Personality"));
		// Questions 19 and 20 answered 2 give p, empty blocks give E, S and T, and the last five
		// answers are still recorded.
		assertEquals("3,3,3,2,2", member.get("last5Ans"));
	}
}

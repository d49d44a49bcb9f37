/*
 * Tests the quiz feature reached from the game's social screen. Each test relies on the inherited
 * setup, which waits for the user to be known. Most tests set the balance with coins and then walk
 * social panel, intro and list down to a quiz screen. Outcomes are checked on the views and also
 * on the server: coins, the quiz leaderboard, answer hits and suggested questions. pass moves both
 * the wall clock and the looper, because the quiz timer runs on real time; idle moves only the
 * looper.
 */
package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.valvobex.features.quiz.ValvobexQuizActivity;
import com.valvobex.features.quiz.ValvobexQuizIntroActivity;
import com.valvobex.features.quiz.ValvobexQuizStoreActivity;
import com.valvobex.features.quiz.ValvobexQuizzesActivity;
import com.valvobex.features.quiz.ValvobexSuggestQuestionActivity;
import com.valvobex.general.ValvobexPreferences;

/** Valvobex quizzes from the game's social screen: the list, playing, hints, suggestions, the coin store. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexQuizTest extends ValvobexSocialScreens
{
	@Test
	public void lockedQuizIsUnlockedWithCoinsAndUnlockingAllIsRefusedWhenCoinsAreShort() throws Exception
	{
		// coins credits the difference on the server and waits for the app to learn the new
		// balance.
		coins(100);
		ValvobexQuizzesActivity list = quizzes();
		ListView rows = (ListView) view(list, "valvobexList");
		// Row 1 is the locked second quiz; row 0 is quiz 1.
		assertEquals("Queens and Kings", text(rows.getAdapter().getView(1, null, rows).findViewById(id("scringoText1"))));
		assertEquals(string("valvobex_text_unlock"), quizButton(rows, 1));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

		Dialog unlock = dialog();
		assertFalse(view(unlock, "valvobexQuizUnlockAll").isEnabled()); // 150 coins, the user has 100
		assertTrue(view(unlock, "valvobexQuizUnlock").isEnabled()); // 50 coins
		view(unlock, "valvobexQuizUnlock").performClick();
		// Both the server balance, 100 − 50 = 50, and the row's play label have to appear, so the
		// test polls until both hold.
		ValvobexHost.await(() -> serverCoins() == 50 && quizButton(rows, 1).equals(string("valvobex_text_play")));

		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(ValvobexQuizActivity.class.getName(), play.getComponent().getClassName());
		// Once unlocked, the same row opens the quiz screen with quiz id 2.
		assertEquals(2, play.getIntExtra("quizId", 0));
	}

	@Test
	public void answersAreScoredAgainstTheTimerAndTheEndSendsTheScoreAndReportsTheAnswers() throws Exception
	{
		// This is the server's hit count for answer 1011 of question 101 before playing. It must
		// rise by exactly one once the quiz is left.
		int hits = hits(101, 1011);
		ValvobexQuizActivity quiz = play(0);
		assertEquals("Which country did Kwame Nkrumah lead to independence in 1957?", text(view(quiz, "scringoText1")));
		// Real time passes, since the timer reads the wall clock.
		pass(3000);
		answer(quiz, "Ghana").performClick();
		answer(quiz, "Ghana").performClick(); // a second tap counts nothing
		assertEquals("13", text(view(quiz, "scringoTitleSubtitle2"))); // 10, and 3 of the 5 bonus points: 3 s of the 10 s
		assertEquals("+3", text(view(quiz, "scringoText2")));
		idle(1000);
		answer(quiz, "1994").performClick(); // at once: 4 bonus points
		// 27 = 13 + 10 + 4.
		assertEquals("27", text(view(quiz, "scringoTitleSubtitle2")));
		idle(1000);
		// The end dialog then reports failure with 27 points, so this answer adds nothing.
		answer(quiz, "Angola").performClick();
		idle(1000);

		Dialog end = dialog();
		assertEquals(string("valvobex_text_quiz_end_failure_message"), text(view(end, "valvobexQuizEndMessage")));
		assertEquals(String.format(string("valvobex_text_quiz_end_score_message"), 27),
				text(view(end, "valvobexQuizEndScoredPointsMessage")));
		// The score reaches the server's quiz_1 leaderboard only through the network, hence the
		// wait.
		ValvobexHost.await(() -> quizScore() == 27);

		view(end, "valvobexQuizEndExitButton").performClick();
		assertTrue(quiz.isFinishing());
		ValvobexHost.await(() -> hits(101, 1011) == hits + 1);
	}

	@Test
	public void hintsArePaidWithCoins() throws Exception
	{
		coins(100);
		ValvobexQuizActivity quiz = play(0);
		hints(quiz);
		// The right title button opened the hint overlay, which shows the balance of 100.
		assertEquals("100", text(view(quiz, "valvobexUserCoins")));
		assertEquals(View.GONE, view(quiz, "scringoQuizPurchase100CoinsButton").getVisibility()); // no billing here
		view(quiz, "valvobexQuizHintLeaveTwo").performClick();
		assertEquals(View.GONE, view(quiz, "valvobexOverlayLayout").getVisibility());
		// The leave-two hint closes the overlay and disables two of the four answers, but never
		// Ghana. It costs 10 coins, 100 → 90.
		assertEquals(2, removedAnswers(quiz));
		assertEquals(View.GONE, answer(quiz, "Ghana").findViewById(id("valvobexQuizDisabled")).getVisibility());
		ValvobexHost.await(() -> serverCoins() == 90);

		hints(quiz);
		view(quiz, "valvobexQuizHintPopularAnswer").performClick();
		assertEquals(View.VISIBLE, answer(quiz, "Ghana").findViewById(id("valvobexQuizButtonPercent")).getVisibility());
		// The popular-answer hint shows percentages and costs 15, 90 → 75.
		ValvobexHost.await(() -> serverCoins() == 75);

		hints(quiz);
		view(quiz, "valvobexQuizHintReplaceQuestion").performClick();
		assertEquals("Which movement did Wangari Maathai found?", text(view(quiz, "scringoText1")));
		// Replacing the question costs 10, 75 → 65, and the local balance follows.
		ValvobexHost.await(() -> serverCoins() == 65);
		assertEquals(65, ValvobexPreferences.instance.user.coins);
	}

	@Test
	public void hintsPauseTheTimerLeaveTwoOnceTimeRunningOutEndsTheQuizAndContinuingNeedsCoins() throws Exception
	{
		coins(100);
		ValvobexQuizActivity quiz = play(0);
		hints(quiz);
		pass(3000); // not counted
		view(quiz, "valvobexQuizHintLeaveTwo").performClick();
		hints(quiz);
		// The leave-two hint can be used only once per quiz, so the second click removes nothing
		// more and spends nothing.
		assertFalse(view(quiz, "valvobexQuizHintLeaveTwo").findViewById(id("valvobexHintImage")).isEnabled());
		view(quiz, "valvobexQuizHintLeaveTwo").performClick();
		view(quiz, "valvobexClose").performClick();
		assertEquals(2, removedAnswers(quiz));
		ValvobexHost.await(() -> serverCoins() == 90);
		answer(quiz, "Ghana").performClick();
		// The 3 s spent in the hints were not counted, so the answer still earns 4 bonus points:
		// 10 + 4.
		assertEquals("14", text(view(quiz, "scringoTitleSubtitle2")));
		idle(1000);

		answer(quiz, "1990").performClick();
		idle(1000);
		Dialog end = dialog();
		assertEquals(View.GONE, view(end, "valvobexOverlayLayout").getVisibility());
		// Continuing costs 50 coins, 90 → 40, and moves on to the next question.
		view(end, "valvobexQuizEndCoinsToContinueButton").performClick();
		assertEquals("Patrice Lumumba was the first Prime Minister of which country?", text(view(quiz, "scringoText1")));
		ValvobexHost.await(() -> serverCoins() == 40);

		pass(21000); // the time limit is 20 s
		Dialog timeUp = dialog();
		// A new dialog is shown, not the earlier end dialog reused.
		assertTrue(timeUp != end && timeUp.isShowing());
		assertEquals(string("valvobex_text_quiz_end_failure_message"), text(view(timeUp, "valvobexQuizEndMessage")));
		assertFalse(view(timeUp, "valvobexQuizEndCoinsToContinueOption").isEnabled()); // 40 coins of 50
		// Here the overlay is visible, unlike on the first end dialog.
		assertEquals(View.VISIBLE, view(timeUp, "valvobexOverlayLayout").getVisibility());
	}

	@Test
	public void questionIsSuggestedFromTheEndOfAQuiz() throws Exception
	{
		ValvobexQuizActivity quiz = play(0);
		// This answer ends the quiz at its first question.
		answer(quiz, "Kenya").performClick();
		idle(1000);
		view(dialog(), "valvobexQuizEndSuggestQuestionButton").performClick();
		ValvobexSuggestQuestionActivity suggest = next(quiz, ValvobexSuggestQuestionActivity.class);
		type(suggest, "scringoText1", "Who was the first woman to win the Nobel Peace Prize in Africa?");
		type(suggest, "scringoText2", "Wangari Maathai");
		type(suggest, "scringoText3", "Ellen Johnson Sirleaf");
		type(suggest, "scringoText4", "Leymah Gbowee");
		// The current dialog is kept so the wait below can tell when the thank-you dialog replaces
		// it.
		Dialog quizEnd = dialog();
		type(suggest, "scringoText5", "Tawakkol Karman");
		view(suggest, "valvobexDone").performClick();
		ValvobexHost.await(() -> dialog() != quizEnd);
		assertEquals(string("valvobex_text_thank_you_for_sending_this_question"), text(view(dialog(), "valvobexYesNoString")));
		int mine = 0;
		// The server may hold suggestions from other users, so only this user's are counted. There
		// must be exactly one, for quiz 1, with the fifth field as wrong3.
		for (JSONObject s : ValvobexHost.server.suggestedQuestions())
			if (s.getString("userId").equals(me()))
			{
				mine++;
				assertEquals(1, s.getInt("quizId"));
				assertEquals("Tawakkol Karman", s.getString("wrong3"));
			}
		assertEquals(1, mine);
		// Answering no finishes the suggestion screen.
		view(dialog(), "valvobexYesNoNo").performClick();
		assertTrue(suggest.isFinishing());
	}

	@Test
	public void buyingCoinsGoesToBillingWhichIsUnavailableSoNoCoinsAreAdded() throws Exception
	{
		coins(100);
		ValvobexSocialActivity social = social();
		openFeature(social, "quiz");
		ValvobexQuizIntroActivity intro = next(social, ValvobexQuizIntroActivity.class);
		assertEquals("100", text(view(intro, "valvobexUserCoins")));
		// This view opens the coin store.
		view(intro, "scringoText5").performClick();
		ValvobexQuizStoreActivity store = next(intro, ValvobexQuizStoreActivity.class);
		View item = view(store, "scringoQuizStoreItem1");
		assertEquals(string("valvobex_text_100_coins_label"), text(item.findViewById(id("valvobexStoreOptionDescription"))));

		item.performClick();
		// Billing fails with an internal-error toast, and nothing is started.
		assertEquals(string("valvobex_text_internal_error"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(store).getNextStartedActivity());
		ValvobexHost.nextUpdate();
		idle(1000);
		// Even after an update, neither the server nor the app gains coins.
		assertEquals(100, serverCoins());
		assertEquals(100, ValvobexPreferences.instance.user.coins);
	}

	ValvobexQuizzesActivity quizzes() throws Exception
	{
		ValvobexSocialActivity social = social();
		openFeature(social, "quiz");
		ValvobexQuizIntroActivity intro = next(social, ValvobexQuizIntroActivity.class);
		view(intro, "valvobexPlay").performClick();
		ValvobexQuizzesActivity list = next(intro, ValvobexQuizzesActivity.class);
		ListView rows = (ListView) view(list, "valvobexList");
		// The list loads over the network; two rows means both quizzes arrived.
		ValvobexHost.await(() -> rows.getAdapter().getCount() == 2);
		return list;
	}

	/** The quiz of the list's row, its first question shown. */
	ValvobexQuizActivity play(int row) throws Exception
	{
		ValvobexQuizzesActivity list = quizzes();
		ListView rows = (ListView) view(list, "valvobexList");
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		ValvobexQuizActivity quiz = next(list, ValvobexQuizActivity.class);
		// The first question is ready once its four answer views exist.
		ValvobexHost.await(() -> ((ViewGroup) view(quiz, "scringoLayout2")).getChildCount() == 4);
		return quiz;
	}

	static String quizButton(ListView rows, int row)
	{
		// getView with a null view builds a fresh row from the adapter's current data, so polling
		// sees label changes.
		return text(rows.getAdapter().getView(row, null, rows).findViewById(id("valvobexQuizButton")));
	}

	static void hints(ValvobexQuizActivity quiz)
	{
		view(quiz, "valvobexTitleRightButton").performClick();
		assertEquals(View.VISIBLE, view(quiz, "valvobexOverlayLayout").getVisibility());
	}

	static View answer(ValvobexQuizActivity quiz, String text)
	{
		ViewGroup answers = (ViewGroup) view(quiz, "scringoLayout2");
		for (int i = 0; i < answers.getChildCount(); i++)
			if (text(answers.getChildAt(i).findViewById(id("valvobexQuizButtonText"))).equals(text))
				return answers.getChildAt(i);
		// No answer carries that label on this question.
		throw new AssertionError("no answer " + text);
	}

	static int removedAnswers(ValvobexQuizActivity quiz)
	{
		ViewGroup answers = (ViewGroup) view(quiz, "scringoLayout2");
		int n = 0;
		for (int i = 0; i < answers.getChildCount(); i++)
			n += answers.getChildAt(i).findViewById(id("valvobexQuizDisabled")).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	/** How many players chose the answer of the first quiz's question, on the server. */
	static int hits(int question, int answer)
	{
		try
		{
			JSONArray questions = ValvobexHost.call("getQuiz&userId=" + me() + "&quizId=1").getJSONObject("quiz").getJSONArray("questions");
			for (int i = 0; i < questions.length(); i++)
				for (int j = 0; questions.getJSONObject(i).getInt("id") == question && j < 4; j++)
					if (questions.getJSONObject(i).getJSONArray("answers").getJSONObject(j).getInt("id") == answer)
						return questions.getJSONObject(i).getJSONArray("answers").getJSONObject(j).optInt("hits");
		}
		catch (org.json.JSONException e)
		{
			throw new AssertionError(e);
		}
		// Neither the question nor the answer was found on the server.
		throw new AssertionError("no answer " + answer);
	}

	/** The user's score on the first quiz's leaderboard, or -1. */
	static int quizScore()
	{
		try
		{
			JSONArray top = ValvobexHost.call("getScores&userId=" + me() + "&level=quiz_1&intervalType=3").getJSONArray("topScores");
			for (int i = 0; i < top.length(); i++)
				if (top.getJSONObject(i).getJSONObject("user").getString("userId").equals(me()))
					return top.getJSONObject(i).getInt("score");
			// −1 means the user is not on the leaderboard yet, so a wait for a score does not
			// match early.
			return -1;
		}
		catch (org.json.JSONException e)
		{
			throw new AssertionError(e);
		}
	}
}

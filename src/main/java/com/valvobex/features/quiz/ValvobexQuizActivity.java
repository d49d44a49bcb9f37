/*
 * Runs a timed quiz game that ends on the first wrong answer or when the timer runs out. It loads
 * a quiz by the id passed in the launching intent and shows one question at a time, with an answer
 * button for each answer. Each correct tap adds the question's score plus a time bonus. Ending
 * opens a dialog that submits the score and offers paying coins to continue, a new game, high
 * scores, suggesting a question, an optional free-app reward and exit. Coin-priced hints (drop
 * wrong answers, swap in a reserve question, show popular answers) sit in an overlay that pauses
 * the timer while it is open. Shared fields such as iQuestion, score, endDialogOpen and the
 * per-question hint flags tie these paths together, and startQuiz resets them for each game.
 */
package com.valvobex.features.quiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexQuiz;
import com.valvobex.api.ValvobexQuiz.ValvobexQuestion;
import com.valvobex.api.ValvobexQuiz.ValvobexQuestion.ValvobexAnswer;
import com.valvobex.api.ValvobexUser;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.apps.ValvobexAppDiscoveryActivity;
import com.valvobex.features.quiz.timer.ValvobexQuizProgress;
import com.valvobex.features.quiz.timer.ValvobexQuizTimerBlinkHandler;
import com.valvobex.features.quiz.timer.ValvobexQuizTimerCompletionHandler;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexAppAdsUtils.ValvobexAppAdListener;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexUtils;
import com.valvobex.utils.iabhelper.ValvobexSkuDetails;

import java.util.Random;

public class ValvobexQuizActivity extends ValvobexFeatureActivity{

	/**
	 * Posts the one-second delayed step after an answer, which moves to the next question or opens
	 * the end dialog on the main thread.
	 */
	private Handler handler = new Handler();
	
	private TextView questionText;
	private LinearLayout layout;
	/**
	 * Index of the current question in quiz.questions. It advances only after an answer has been
	 * shown, and startQuiz resets it to 0.
	 */
	private int iQuestion = 0;
	private ValvobexQuiz.ValvobexQuestion curQuestion;
	private ValvobexQuizProgress quizProgress;
	private TextView scoreTextView;
	/**
	 * Running total for this game. Each correct answer adds the question's score plus any time
	 * bonus, and startQuiz resets it.
	 */
	private int score = 0;
	private int quizId;
	/**
	 * Per-question hint flags. setQuestion clears them, so each of these hints can be used once
	 * per question shown.
	 */
	private boolean leave2Used = false;
	private boolean showHitsUsed = false;
	/**
	 * Set on the first answer tap so that later taps on the same question are ignored until
	 * setQuestion clears it.
	 */
	private boolean answered = false;
	private View timeBonusView;
	private View timeBonusInternalView;
	/**
	 * Tracked so that the back key closes the hints overlay instead of asking to leave the quiz.
	 */
	private boolean hintViewOpen;
	/**
	 * True while the end dialog is showing. It blocks a second dialog and stops setQuestion from
	 * drawing a question behind it.
	 */
	private boolean endDialogOpen;
	/**
	 * Coin prices for each hint and for continuing after a loss. They are shown on the buttons and
	 * compared against the user's coin balance.
	 */
	private static int coinsForHintLeaveTwo = 10;
	private static int coinsForHintReplaceQuestion = 10;
	private static int coinsForHintPopularAnswer = 15;
	private static int coinsToConitueGame = 50;
	/**
	 * Answers given in this game, stored as question id and answer id pairs joined by a bar, for
	 * example 12,40|13,52. reportQuiz sends it only when it is not empty.
	 */
	private String reportString;

	protected ValvobexQuiz quiz;
	/**
	 * Set in onPause and cleared in onResume. The end dialog is not built while it is true.
	 */
	private boolean quizDestroyed = false;
	private ValvobexTitleBar titleBar;
	/**
	 * Id returned by the first score submission of a game. It stays -1 until then and is passed
	 * back to setScore on later submissions within the same game.
	 */
	private int scoreRequestId = -1;
	/**
	 * Click URL of a free-app ad, fetched after the quiz loads. The reward option in the end
	 * dialog stays hidden while it is null.
	 */
	private String freeAppUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz"));

		titleBar = initTitleBar();
		titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_play_quiz")));

		// The launching intent must carry extras holding an int named quizId. Without extras this
		// line throws.
		quizId = getIntent().getExtras().getInt("quizId");

		questionText = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText1"));
		layout = (LinearLayout) findViewById(ValvobexResources.getResourceId("id/scringoLayout2"));
		timeBonusView = findViewById(ValvobexResources.getResourceId("id/scringoLayout3"));
		timeBonusInternalView = findViewById(ValvobexResources.getResourceId("id/scringoLayout4"));
		
		ImageView titleIcon = (ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));
		titleIcon.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_hints_black"));
		
		View hintButton = findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
		hintButton.setVisibility(View.VISIBLE);
		// Amazon builds keep the hints button's space but hide it, so the hint overlay cannot be
		// opened from the title bar.
		if (ValvobexPreferences.instance.builtForStore == Valvobex.ValvobexBuiltForStore.AMAZON) 
			hintButton.setVisibility(View.INVISIBLE);
		hintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHintView(true);
			}
		});

		View closeButton = findViewById(ValvobexResources.getResourceId("id/valvobexClose"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHintView(false);
			}
		});

		hintButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_button_yellow_nav"));
		hintButton.setPadding(0, 0, 0, 0);

		titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleSubtitleLayout")).setVisibility(View.VISIBLE);
		TextView scoreTitleTetView = (TextView) titleBar.findViewById(ValvobexResources.getResourceId("id/scringoTitleSubtitle1"));
		scoreTitleTetView.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_score_colon")));
		scoreTextView = (TextView) titleBar.findViewById(ValvobexResources.getResourceId("id/scringoTitleSubtitle2"));

		// buy hints
		final ValvobexPurchaseHintsButton purchase100CoinsButton = (ValvobexPurchaseHintsButton) findViewById(ValvobexResources.getResourceId("id/scringoQuizPurchase100CoinsButton"));
		// Each purchase button is shown only when the store is ready and its product details were
		// found. A finished purchase refreshes the overlay's coin count and hint states through
		// runOnUiThread, so the callback does not have to arrive on the UI thread.
		final ValvobexSkuDetails productDetails100Coins = ValvobexQuizStoreController.instance.getProductByKey("valvobex.coins.100");
		if (productDetails100Coins == null || !ValvobexQuizStoreController.instance.isStoreReady())
			purchase100CoinsButton.setVisibility(View.GONE);
		else {
			purchase100CoinsButton.setVisibility(View.VISIBLE);
			purchase100CoinsButton.setText(ValvobexQuizStoreController.getProductTitle(productDetails100Coins));
			purchase100CoinsButton.setPrice(productDetails100Coins.getPrice());
			purchase100CoinsButton.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	ValvobexEventLogger.instance.addEvent("quiz-hints", "store-product-clicked", "valvobex.coins.100");
		        	// Passes the product key, the quiz id and the current question index to the
		        	// store. The listener re-runs setHints once the purchase completes.
		        	ValvobexQuizStoreController.instance.buyProduct(ValvobexQuizActivity.this, "valvobex.coins.100", quizId, iQuestion, new ValvobexQuizStoreController.ValvobexStoreControllerOnBuyFinishListener() {
						@Override
						public void onBuyFinish() {
				        	runOnUiThread(new Runnable() {
								@Override
								public void run() {
						        	setHints();
								}
							});
						}
		        	});
		        }
		    });
		}
		final ValvobexPurchaseHintsButton purchase500CoinsButton = (ValvobexPurchaseHintsButton) findViewById(ValvobexResources.getResourceId("id/scringoQuizPurchase500CoinsButton"));
		final ValvobexSkuDetails productDetails500Coins = ValvobexQuizStoreController.instance.getProductByKey("valvobex.coins.500");
		if (productDetails500Coins == null || !ValvobexQuizStoreController.instance.isStoreReady())
			purchase500CoinsButton.setVisibility(View.GONE);
		else {
			purchase500CoinsButton.setVisibility(View.VISIBLE);
			purchase500CoinsButton.setText(ValvobexQuizStoreController.getProductTitle(productDetails500Coins));
			purchase500CoinsButton.setPrice(productDetails500Coins.getPrice());
			purchase500CoinsButton.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	ValvobexEventLogger.instance.addEvent("quiz", "store-product-clicked", "valvobex.coins.500");
		        	ValvobexQuizStoreController.instance.buyProduct(ValvobexQuizActivity.this, "valvobex.coins.500", quizId, iQuestion, new ValvobexQuizStoreController.ValvobexStoreControllerOnBuyFinishListener() {
						@Override
						public void onBuyFinish() {
				        	runOnUiThread(new Runnable() {
								@Override
								public void run() {
						        	setHints();
								}
							});
						}
		        	});
		        }
		    });
		}

		// hints
		ValvobexHintButton leaveTwoButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintLeaveTwo"));
		leaveTwoButton.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_hint_50"));
		leaveTwoButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_leave_2")));
		leaveTwoButton.setCoins(coinsForHintLeaveTwo);
		// Each hint click rechecks its disabled rule and closes the overlay, which resumes the
		// timer. It then applies the hint and reports the spent coins to the server through
		// useCoins.
		leaveTwoButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (!isLeaveTwoHintDisabled()) {
		        	setHintView(false);
		    		leave2();
		            useCoins(coinsForHintLeaveTwo);
	        	}
	        }
	    });
		
		ValvobexHintButton replaceQuestionButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintReplaceQuestion"));
		replaceQuestionButton.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_hint_switch"));
		replaceQuestionButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_replace_question")));
		replaceQuestionButton.setCoins(coinsForHintReplaceQuestion);
		// useCoins runs after replaceQuestion, so it reads curQuestion as the reserve question
		// whenever one was swapped in.
		replaceQuestionButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (!isReplaceQuestionHintDisabled()) {
		        	setHintView(false);
		        	replaceQuestion();
		        	useCoins(coinsForHintReplaceQuestion);
	        	}
	        }
	    });

		ValvobexHintButton popularAnswerButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintPopularAnswer"));
		popularAnswerButton.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_hint_popular"));
		popularAnswerButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_popular_answer")));
		popularAnswerButton.setCoins(coinsForHintPopularAnswer);
		popularAnswerButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (!isPopularAnswerHintDisabled()) {
		        	setHintView(false);
		        	showHits();
	        		useCoins(coinsForHintPopularAnswer);
	        	}
	        }
	    });

		quizProgress = (ValvobexQuizProgress) findViewById(ValvobexResources.getResourceId("id/valvobexQuizProgress"));
		quizProgress.setVisibility(View.INVISIBLE);
		// When the timer runs out, the game ends as a failure without advancing iQuestion. Paying
		// to continue therefore shows the same question again.
		quizProgress.setCompletionHandler(new ValvobexQuizTimerCompletionHandler() {
			@Override
			public void onDone() {
				displayQuizEndDialog(false);
			}
		});
		// The blink callback starts the title icon animation as a warning. setQuestion and the end
		// dialog switch it off again.
		quizProgress.setBlinkHandler(new ValvobexQuizTimerBlinkHandler() {
			@Override
			public void onStart() {
				titleBar.setIconAnimation(true);
			}
		});

		startQuiz();
	}
	
	/**
	 * Reports spent coins for the current question to the server and leaves the local balance
	 * unchanged, so callers adjust that themselves. curQuestion must already be set.
	 */
	protected void useCoins(int numCoins) {
		new ValvobexProtocolWrapper(null).useCoins(numCoins, quizId, curQuestion.id);
	}
	
	/**
	 * Refreshes the overlay with the locally stored coin balance. Each hint button is enabled only
	 * when its disabled rule returns false.
	 */
	private void setHints() {
        TextView userCoinsTextView = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexUserCoins"));
        userCoinsTextView.setText("" + ValvobexPreferences.instance.user.coins);
		ValvobexHintButton leaveTwoButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintLeaveTwo"));
		if (isLeaveTwoHintDisabled()) leaveTwoButton.setButtonEnabled(false);
        else leaveTwoButton.setButtonEnabled(true);

		ValvobexHintButton replaceQuestionButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintReplaceQuestion"));
		if (isReplaceQuestionHintDisabled()) replaceQuestionButton.setButtonEnabled(false);
        else replaceQuestionButton.setButtonEnabled(true);

		ValvobexHintButton popularAnswerButton = (ValvobexHintButton) findViewById(ValvobexResources.getResourceId("id/valvobexQuizHintPopularAnswer"));
		if (isPopularAnswerHintDisabled()) popularAnswerButton.setButtonEnabled(false);
        else popularAnswerButton.setButtonEnabled(true);
	}
	
	/**
	 * Enabled only when there is a user and a loaded question. The hint must also be unused on
	 * this question, the question must have more than two answers and the user needs at least 10
	 * coins. For example, a three-answer question with 9 coins stays disabled.
	 */
	private boolean isLeaveTwoHintDisabled() {
		boolean disabled = true;
		if (ValvobexPreferences.instance.user != null && curQuestion != null && curQuestion.answers != null) {
    		int curCoins = ValvobexPreferences.instance.user.coins;
			if (!leave2Used && curQuestion.answers.size() > 2 && curCoins >= coinsForHintLeaveTwo)
				disabled = false;
		}
		return disabled;
	}
	
	/**
	 * Disabled before the quiz loads, when no reserve questions are left, or when coins fall below
	 * the price. Each replacement removes one reserve, so the pool shrinks with every use.
	 */
	private boolean isReplaceQuestionHintDisabled() {
		if (quiz == null) return true;
		int curCoins = ValvobexPreferences.instance.user.coins;
		return (quiz.reserves == null || quiz.reserves.size() == 0 || curCoins < coinsForHintReplaceQuestion);
	}

	/**
	 * Usable once per question, as long as the balance covers the price.
	 */
	private boolean isPopularAnswerHintDisabled() {
		int curCoins = ValvobexPreferences.instance.user.coins;
		return showHitsUsed || (curCoins < coinsForHintPopularAnswer);
	}

	/**
	 * Turns on the hint display on every answer button currently in the layout. It then deducts
	 * the price from the local balance and persists the preferences.
	 */
	protected void showHits() {
		if (!showHitsUsed) {
			showHitsUsed = true;
			for (int i = 0 ; i < layout.getChildCount() ; i++) {
				ValvobexQuizAnswerButton answerButton = (ValvobexQuizAnswerButton) layout.getChildAt(i);
				answerButton.showHint(true);
			}
			ValvobexPreferences.instance.user.coins -= coinsForHintPopularAnswer;
			ValvobexPreferences.instance.write();
		}
	}

	/**
	 * Swaps the current slot in quiz.questions for a reserve and redraws it with scroll false. It
	 * then deducts the price locally and persists it. Redrawing resets the per-question hint
	 * flags, so hints used on the replaced question become available again.
	 */
	protected void replaceQuestion() {
		if (iQuestion < quiz.questions.size()) {
			ValvobexQuestion replace = findReserve(curQuestion);
			if (replace != null) {
				quiz.questions.set(iQuestion, replace);
				setQuestion(false);
			}
			ValvobexPreferences.instance.user.coins -= coinsForHintReplaceQuestion;
			ValvobexPreferences.instance.write();
		}
	}

	/**
	 * Looks for the first reserve whose level is at least the required level, which starts at the
	 * question's level and drops by one per pass down to 0. For example, a level 3 question with
	 * reserves at levels 1 and 2 finds nothing at 3 and picks the level 2 reserve on the second
	 * pass. The chosen reserve is removed from the pool and takes over the replaced question's
	 * score and time bonus.
	 */
	private ValvobexQuestion findReserve(ValvobexQuestion question) {
		ValvobexQuestion ans = null;
		if (quiz.reserves != null) {
			int curLevel = question.level;
			int iReserve = -1;
			while (iReserve == -1 && curLevel >= 0) {
				for (int i = 0 ; i < quiz.reserves.size() ; i++) {
					ValvobexQuestion curReserve = (ValvobexQuestion) quiz.reserves.get(i);
					if (curReserve.level >= curLevel) {
						iReserve = i;
						break;
					}
				}
				curLevel--;
			}
			if (iReserve != -1) {
				ans = (ValvobexQuestion) quiz.reserves.remove(iReserve);
				ans.score = question.score;
				ans.timeBonus = question.timeBonus;
			}
		}
		return ans;
	}

	/**
	 * Keeps the correct answer and one randomly chosen wrong answer enabled and disables every
	 * other wrong answer. For example, with four answers falseDelete is 0 to 2, and if it is 1 the
	 * first and third wrong buttons are disabled. nextInt needs a positive bound, and the click
	 * handler only calls this for questions with more than two answers.
	 */
	protected void leave2() {
		if (!leave2Used) {
			leave2Used = true;
			int falseAnswers = curQuestion.answers.size() - 1;
			Random r = new Random();
			int falseDelete = r.nextInt(falseAnswers);
			int iFalseAnswer = 0;
			for (int i = 0 ; i < layout.getChildCount() ; i++) {
				ValvobexQuizAnswerButton answerButton = (ValvobexQuizAnswerButton) layout.getChildAt(i);
				ValvobexAnswer answer = (ValvobexAnswer) answerButton.getTag();
				if (!answer.correct) {
					if (iFalseAnswer != falseDelete) answerButton.setEnabled(false);
					iFalseAnswer++;
				}
			}
			ValvobexPreferences.instance.user.coins -= coinsForHintLeaveTwo;
			ValvobexPreferences.instance.write();
		}
	}

	/**
	 * Shows or hides the overlay and makes it take clicks while shown. Opening pauses the timer
	 * and refreshes hint states only once the quiz has loaded, while closing always resumes the
	 * timer.
	 */
	protected void setHintView(boolean on) {
		View hintsView = findViewById(ValvobexResources.getResourceId("id/valvobexOverlayLayout"));
		hintsView.setVisibility(on ? View.VISIBLE : View.GONE);
		hintsView.setClickable(on);

		hintViewOpen = on;
		if (on) {
			if (quiz != null) {
				quizProgress.pause();
				setHints();
			}
		} else {
			quizProgress.resume();
		}
	}

	/**
	 * Draws quiz.questions[iQuestion] with one answer button per answer, each tagged with its
	 * answer, and restarts the timer for that index. Nothing happens for an empty list or while
	 * the end dialog is open, so neither the delayed advance nor a replacement draws behind the
	 * dialog.
	 */
	private void setQuestion(boolean scroll) {
		if (quiz.questions.size() != 0 && !endDialogOpen) {
			titleBar.setIconAnimation(false);

			curQuestion = (ValvobexQuestion) quiz.questions.get(iQuestion);
			questionText.setText(curQuestion.question);
			// Drops the previous question's buttons. The hint and answer code later read the
			// buttons back from this layout by index.
			layout.removeAllViewsInLayout();
			for (ValvobexAnswer curAnswer : curQuestion.answers){
				ValvobexQuizAnswerButton button = new ValvobexQuizAnswerButton(this,null);
				button.setTag(curAnswer);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						setCorrectMode((ValvobexQuizAnswerButton)buttonView);						
					}
				});
				layout.addView(button);
				LayoutParams layoutParams = button.getLayoutParams();
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutParams;
				// Each button is added first so that it carries LinearLayout parameters to adjust,
				// then it gets a 10 dp top gap.
				p.topMargin = ValvobexUtils.dpToPx(10, this);
				button.setLayoutParams(p);                                          
				
				button.setText(curAnswer.answer);
			}
			// Per-question state resets here, so a new question and a replaced one both start with
			// all hints unused and taps accepted.
			leave2Used = false;
			showHitsUsed = false;
			answered = false;
			timeBonusView.setVisibility(View.GONE);
			quizProgress.setVisibility(View.VISIBLE);
			// The scroll flag is true when starting or moving on, and false when a replacement
			// redraws the same index.
			quizProgress.setQuestion(iQuestion, scroll);
		}
	}

	/**
	 * Handles the first answer tap on a question. It records the answer, stops the timer, scores a
	 * correct answer, highlights the correct buttons and after one second moves on or ends the
	 * game.
	 */
	protected void setCorrectMode(final ValvobexQuizAnswerButton button) {
		if (answered) return;
		answered = true;
		final ValvobexAnswer clickedAnswer = (ValvobexAnswer) button.getTag();
		// The bar separator is skipped only for the first question, which gives strings such as
		// 12,40|13,52.
		reportString += ((iQuestion == 0 ? "" : "|" ) + curQuestion.id + "," + clickedAnswer.id);
		int timeBonus = 0;
		final float elapsedTime = quizProgress.getElapsedTime();
		quizProgress.stop();
		if (!clickedAnswer.correct) {
			button.setCorrectMode(false);
		} else {
			// The bonus is earned only in the first half of the time limit and falls linearly to
			// zero. For example, a limit of 20, an elapsed time of 4 and a timeBonus of 50 give a
			// window of 10 and (int)(50*6/10) = 30, so a question worth 100 adds 130.
			final float timeBonusLength = (float) (0.5 * curQuestion.timeLimit);
			if (elapsedTime < timeBonusLength) {
				timeBonus = (int)(curQuestion.timeBonus * (timeBonusLength - elapsedTime) / timeBonusLength);
			}
			score += (curQuestion.score + timeBonus);
		}
		// Every correct answer is marked, so after a wrong tap the user sees both the wrong choice
		// and the right one.
		for (int i = 0 ; i < layout.getChildCount() ; i++) {
			ValvobexQuizAnswerButton curButton = (ValvobexQuizAnswerButton) layout.getChildAt(i);
			ValvobexAnswer answer = (ValvobexAnswer) curButton.getTag();
			if (answer.correct) curButton.setCorrectMode(true);
		}
		// The one-second delay keeps the result on screen. A wrong answer or the last question
		// ends the game, which counts as a success only when that last answer was correct.
		handler.postDelayed(new Runnable() {
			public void run() {
				iQuestion++;
				if (!clickedAnswer.correct || iQuestion >= quiz.questions.size()) {
					displayQuizEndDialog(clickedAnswer.correct);
				} else {
					setQuestion(true);
				}
			}
		}, 1000);
		scoreTextView.setText("" + score);
		// The bonus label animates and is hidden once the animation ends. The hide is posted so
		// that it runs after the animation callback returns.
		if (timeBonus > 0) {
			TextView timeBonusInternalTextView = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText2"));
			timeBonusInternalTextView.setText("+" + timeBonus);
			timeBonusView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, ValvobexResources.getResourceId("anim/valvobex_time_bonus"));
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {	}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							timeBonusView.setVisibility(View.GONE);
						}
					});
				}
			});
			timeBonusInternalView.startAnimation(animation);
		}
		// Sound is skipped when the user has muted quiz play. A null player from create is
		// skipped, and each started player releases itself when playback completes.
		if (!ValvobexPreferences.instance.userInfo.playQuizOnMute) {
			String soundId = clickedAnswer.correct ? "raw/valvobex_correct_sound" : "raw/valvobex_wrong_sound";
			MediaPlayer mp = MediaPlayer.create(this, ValvobexResources.getResourceId(soundId));
	
			if(mp != null) {
				mp.setOnCompletionListener(new OnCompletionListener() {
				   public void onCompletion(MediaPlayer thempMediaPlayer) {
					   thempMediaPlayer.release();
				   }
				});
				mp.start();
			}
		}
	}

	/**
	 * Back first closes the hints overlay. Otherwise it asks for confirmation, and only on yes
	 * does it report the answers and leave through the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (hintViewOpen) {
			setHintView(false);
		} else {
			ValvobexDisplayUtils.displayYesNoDialog(this, 
					getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_cancel")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_lose_score")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								reportQuiz();
								ValvobexQuizActivity.super.onBackPressed();
								break;
	
							default:
								break;
							}
						}
					});
		}
	}
	
	/**
	 * Builds the end-of-game dialog, skipping it while paused or while a dialog is already shown.
	 * It stops the timer and submits the score before wiring the options.
	 */
	public void displayQuizEndDialog(boolean success) {
		if (!quizDestroyed && !endDialogOpen) {
			titleBar.setIconAnimation(false);
			quizProgress.stop();
			endDialogOpen = true;
			setScore();
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);        
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount=0.6f;
			dialog.getWindow().setAttributes(lp);
			// The dialog cannot be cancelled, so the user must pick an option, and the window
			// behind it is dimmed by 60%.
			dialog.setCancelable(false);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz_end_dialog"));

			TextView endMessageTextView = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndMessage"));
			String endMessage;
			if (success){
				endMessage = getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_success_message"));
				endMessageTextView.setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/valvobexQuizCongratulations")));
			} else {
				endMessage = getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_failure_message"));
				endMessageTextView.setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/valvobexQuizGameOver")));
			}
			endMessageTextView.setText(endMessage);

			String scoreMessage = String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_score_message")), 
					score);
			TextView scoreMessageTextView = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndScoredPointsMessage"));
			scoreMessageTextView.setText(scoreMessage);
			
			// buy 100
			final ValvobexPurchaseHintsButton purchase100CoinsButton = (ValvobexPurchaseHintsButton) dialog.findViewById(ValvobexResources.getResourceId("id/scringoQuizPurchase100CoinsButton"));
			// Unlike the overlay buttons, this one needs only the product details, and it opens
			// the store screen rather than buying directly.
			ValvobexSkuDetails skuDetails = ValvobexQuizStoreController.instance.getProductByKey("valvobex.coins.100");
			if (skuDetails == null) {
				purchase100CoinsButton.setVisibility(View.GONE);
			} else {
				purchase100CoinsButton.setVisibility(View.VISIBLE);
				purchase100CoinsButton.setText(ValvobexQuizStoreController.getProductTitle(skuDetails));
				purchase100CoinsButton.setPrice(skuDetails.getPrice());
				purchase100CoinsButton.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
						Intent intent = new Intent(ValvobexQuizActivity.this, ValvobexQuizStoreActivity.class);
						startActivityForResult(intent, 101);
			        }
			    });
			}
			
			
			ValvobexUser user = ValvobexPreferences.instance.user;
			final View coinsToContinueOption = (View) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndCoinsToContinueOption"));
			String coinsToContinueMessage = String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_coins_to_conitue_message")), 
					coinsToConitueGame);
			TextView coinsToContinueOptionTextView = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndCoinsToContinueButton"));
			coinsToContinueOptionTextView.setText(coinsToContinueMessage);
			View hintsOverlay = (View) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexOverlayLayout"));
			// Continuing is offered only after a failure with questions left, and below the price
			// it is disabled and covered by the overlay view. Paying deducts the coins locally,
			// reports them, closes the dialog and redraws quiz.questions[iQuestion]. After a wrong
			// answer that index already points to the next question, and after a timeout it is the
			// same question.
			if (success || iQuestion >= quiz.questions.size()) coinsToContinueOption.setVisibility(View.GONE);
			else if (user.coins < coinsToConitueGame) {
				coinsToContinueOption.setEnabled(false);
				hintsOverlay.setVisibility(View.VISIBLE);
			} else {
				coinsToContinueOption.setEnabled(true);
				hintsOverlay.setVisibility(View.GONE);
				coinsToContinueOptionTextView.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
						ValvobexPreferences.instance.user.coins -= coinsToConitueGame;
						useCoins(coinsToConitueGame);
		            	endDialogOpen = false;
						dialog.dismiss();
						setQuestion(true);
		            }
		        });
			}
			// Amazon builds never show the continue option, whatever the branch above chose.
			if (ValvobexPreferences.instance.builtForStore == Valvobex.ValvobexBuiltForStore.AMAZON) 
				coinsToContinueOption.setVisibility(View.GONE);

			// The reward option starts hidden and appears only when rewards are enabled, the score
			// reaches the app's threshold and a free-app URL has arrived.
			final View freeGameOption = (View) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndFreeGameButton"));
			freeGameOption.setVisibility(View.GONE);
			// Clicking the reward logs the web click, opens app discovery with the stored URL and
			// logs the reward click.
			freeGameOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ValvobexAppAdsUtils.clickWeb(3);
					Intent intent = new Intent(ValvobexQuizActivity.this, ValvobexAppDiscoveryActivity.class);
					intent.putExtra("clickUrl", freeAppUrl);
					startActivity(intent);
					ValvobexEventLogger.instance.addEvent("quiz", "reward-clicked", quizId);
				}
			});
			if (ValvobexPreferences.instance.applicationData.appReward &&
					score >= ValvobexPreferences.instance.applicationData.appRewardQuizThreshold &&
					freeAppUrl != null) {
				freeGameOption.setVisibility(View.VISIBLE);
				ValvobexEventLogger.instance.addEvent("quiz", "reward-displayed", quizId);
			}
			
			TextView newGameOption = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndNewGameButton"));
			newGameOption.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_new_game_message")));
			// Starting over clears endDialogOpen before reporting and reloading, so the next game
			// can show its own end dialog.
			newGameOption.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
					endDialogOpen = false;
					dialog.dismiss();
					reportQuiz();
					startQuiz();
		        }
		    });

			TextView highScoresOption = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndHighScoresButton"));
			highScoresOption.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_high_scores_message")));
			// High scores are looked up by the same quiz_<id> key used when the score is
			// submitted.
			highScoresOption.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
					Intent intent = new Intent(ValvobexQuizActivity.this, ValvobexScoresActivity.class);
					intent.putExtra("level", "quiz_" + quizId);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 101);
		        }
		    });

			TextView suggestQuestionOption = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndSuggestQuestionButton"));
			suggestQuestionOption.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_end_suggest_question_message")));
			suggestQuestionOption.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Intent intent = new Intent(ValvobexQuizActivity.this, ValvobexSuggestQuestionActivity.class);
		        	intent.putExtra("quizId", quizId);
					startActivity(intent);
		        }
		    });

			TextView exitOption = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizEndExitButton"));
			exitOption.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_quit_end_exit_message")));
			// Exit reports the answers and then leaves through the default back handling, without
			// the confirmation dialog.
			exitOption.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	endDialogOpen = false;
					dialog.dismiss();
					reportQuiz();
					handleQuizEnd();
		        }
		    });

			dialog.show();
			ValvobexEventLogger.instance.addEvent("quiz", "end", quizId);
		}
	}
	
	/**
	 * Submits the current score under the key quiz_<quizId>, passing -1 or the id from an earlier
	 * submission in this game. The listener stores the returned id for the next call, and with
	 * continues a single game can submit several times.
	 */
	private void setScore() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotId(int id) {
				scoreRequestId = id;
			}
		}).setScore(score, "quiz_" + quizId, scoreRequestId);
	}
	
	/**
	 * Resets the game state, hides the question views behind a progress indicator and requests the
	 * quiz. The quiz is stored as soon as it arrives, and all view work runs through
	 * runOnUiThread. iQuestion and score are reset before the request, so the new game starts at
	 * the first question.
	 */
	private void startQuiz() {
		iQuestion = 0;
		score = 0;
		scoreRequestId = -1;
		reportString = "";
		scoreTextView.setText("" + score);
		questionText.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.INVISIBLE);
		timeBonusView.setVisibility(View.INVISIBLE);
		timeBonusInternalView.setVisibility(View.INVISIBLE);
		quizProgress.setVisibility(View.INVISIBLE);
		ValvobexDisplayUtils.setProgressBar(ValvobexQuizActivity.this, true);
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotQuiz(ValvobexQuiz aQuiz) {
				quiz = aQuiz;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						quizProgress.setQuiz(quiz);
						ValvobexDisplayUtils.setProgressBar(ValvobexQuizActivity.this, false);
						findViewById(ValvobexResources.getResourceId("id/valvobexLayout")).setVisibility(View.VISIBLE);
						questionText.setVisibility(View.VISIBLE);
						layout.setVisibility(View.VISIBLE);
						timeBonusInternalView.setVisibility(View.VISIBLE);
						setQuestion(true);
						// The free-app ad is fetched only after a quiz arrives, so freeAppUrl can
						// still be null when an early end dialog opens.
						getFreeApp();
					}
				});
			}
		}).getQuiz(quizId);
		ValvobexEventLogger.instance.addEvent("quiz", "start", quizId);
	}

	private void getFreeApp() {
		ValvobexAppAdsUtils.getApplovinAd("free", new ValvobexAppAdListener() {
			@Override
			public void gotAppAd(ValvobexAppAd appAd) {
				freeAppUrl = appAd.url;
			}
		});
	}

	/**
	 * Sends the recorded answers only when at least one question was answered in this game.
	 */
	private void reportQuiz() {
		if (!reportString.equals("")) {
			new ValvobexProtocolWrapper(null).reportQuiz(quizId, reportString);
		}
	}
	
	/**
	 * Leaves the screen through the default back handling and bypasses the confirmation in
	 * onBackPressed.
	 */
	private void handleQuizEnd() {
		super.onBackPressed();
	}
	
	/**
	 * While the screen is paused, end dialogs are not shown.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		quizDestroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		quizDestroyed = false;
	}
}

package com.valvobex.features.quiz.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvobex.api.ValvobexQuiz;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexUtils;

/**
 * Contains the timer and scrollable list of questions to accompany the quiz.
 */
public class ValvobexQuizProgress extends RelativeLayout {
    private static final int SPACER_WIDTH = 2000;
    private HorizontalScrollView scrollView;
    private ValvobexQuizTimer timer;
    private ValvobexQuizTimerCompletionHandler completionHandler;
    private ValvobexQuizTimerBlinkHandler blinkHandler;
    private int curQuestion;
    private View spacerFooter;
    private View spacerHeader;
    private LinearLayout layout;
    private ValvobexQuiz quiz;

    public ValvobexQuizProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_progress"), this);
        this.scrollView = (HorizontalScrollView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
        this.scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // disable touching
                return true;
            }
        });
        this.layout = (LinearLayout) findViewById(ValvobexResources.getResourceId("id/valvobexLayout"));
        this.timer = (ValvobexQuizTimer) findViewById(ValvobexResources.getResourceId("id/valvobexQuizTimer"));
        // set up spacer to center each item into position
        LinearLayout.LayoutParams spacerHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        spacerHeaderParams.width = ValvobexQuizProgress.SPACER_WIDTH;
        this.spacerHeader = new View(context);
        this.spacerHeader.setLayoutParams(spacerHeaderParams);
        this.layout.addView(this.spacerHeader);
    }

    public void refresh() {
        timer.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int timerCenterPx = ValvobexUtils.dpToPx(18, getContext());
        int questionWidth = ValvobexUtils.dpToPx(80, getContext());
        int relativeScroll = curQuestion * questionWidth;
        scrollView.scrollTo((ValvobexQuizProgress.SPACER_WIDTH - (r / 2 - timerCenterPx)) + relativeScroll, 0);
    }

    /**
     * Changes the absolute center question.
     * 
     * @param question Index of the question to be selected.
     * @param isSmoothScroll If true, smoothly scrolls to this question.
     */
    public void setQuestion(int question, boolean isSmoothScroll) {
        ValvobexQuiz.ValvobexQuestion q = quiz.questions.get(question);
        timer.setTime(q.timeLimit);
        timer.setBlinkTime(5);
        timer.setCompletionHandler(new ValvobexQuizTimerCompletionHandler() {
            @Override
            public void onDone() {
                if (ValvobexQuizProgress.this.completionHandler != null) {
                    ValvobexQuizProgress.this.completionHandler.onDone();
                }
            }
        });
        timer.setBlinkHandler(new ValvobexQuizTimerBlinkHandler() {
            @Override
            public void onStart() {
                if (ValvobexQuizProgress.this.blinkHandler != null) {
                    ValvobexQuizProgress.this.blinkHandler.onStart();
                }
            }
        });
        timer.start();
        timer.setScore(q.score);
        this.curQuestion = question;
        if (question > 0) {
            if (isSmoothScroll) {
                scrollView.smoothScrollBy(ValvobexUtils.dpToPx(80, getContext()), 0);
            }
        }
    }

    /**
     * Sets the quiz that the timer and progress helps with.
     * 
     * @param q Quiz.
     */
    public void setQuiz(ValvobexQuiz q) {
        this.quiz = q;
        for (int i = 0; i < quiz.questions.size(); i++) {
            ValvobexQuiz.ValvobexQuestion question = quiz.questions.get(i);
            ValvobexQuizProgressItem item = new ValvobexQuizProgressItem(getContext(), null);
            if (i == quiz.questions.size() - 1) {
                item.removeLine();
            }
            item.setText(question.score);
            this.layout.addView(item);
        }
        // set up spacer to center each item into position
        LinearLayout.LayoutParams spacerFooterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        spacerFooterParams.width = ValvobexQuizProgress.SPACER_WIDTH;
        this.spacerFooter = new View(getContext());
        this.spacerFooter.setLayoutParams(spacerFooterParams);
        this.layout.addView(this.spacerFooter);
    }

    /**
     * Stops the timer.
     */
    public void stop() {
        timer.stop();
    }

    /**
     * Pauses the timer.
     */
    public void pause() {
        timer.pause();
    }

    /**
     * Resumes the timer.
     */
    public void resume() {
        timer.resume();
    }

    /**
     * Returns the elapsed time of the current question in seconds, not counting pauses.
     * 
     * @return Elapsed time in seconds.
     */
    public float getElapsedTime() {
        return timer.getElapsedTime();
    }

    /**
     * Sets a completion handler for this timer class.
     * 
     * @param completionHandler Completion handler to be called when timer is done counting.
     */
    public void setCompletionHandler(ValvobexQuizTimerCompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    /**
     * Sets a handler to be notified when the timer starts blinking.
     * 
     * @param blinkHandler Blink handler to be called when the timer starts blinking.
     */
    public void setBlinkHandler(ValvobexQuizTimerBlinkHandler blinkHandler) {
        this.blinkHandler = blinkHandler;
    }
}

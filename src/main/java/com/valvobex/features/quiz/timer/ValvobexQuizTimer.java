package com.valvobex.features.quiz.timer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

import java.util.Date;

/**
 * A countdown timer drawn as a pie chart, showing the current question's score.
 */
public class ValvobexQuizTimer extends RelativeLayout {
    private static final int TIMER_TICK = 50;
    private Handler handler = new Handler();
    protected boolean blinkHandlerFired = false;
    protected boolean shouldStop;
    private Date startTime;
    private long lastPausedDiff;
    private long lastBlinkTime;
    private ValvobexQuizTimerCircle circle;
    private int time;
    private TextView textView;
    private ValvobexQuizTimerCompletionHandler completionHandler;
    private int blinkTime;
    private boolean isDarkBlink;
    private ValvobexQuizTimerBlinkHandler blinkHandler;

    public ValvobexQuizTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_timer"), this);
        this.circle = (ValvobexQuizTimerCircle) findViewById(ValvobexResources.getResourceId("id/valvobexQuizTimerCircle"));
        this.textView = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexQuizTimerText"));
    }

    /**
     * Sets the amount of time for the timer.
     * 
     * @param time Time for the timer in seconds.
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Sets the amount of time in seconds before the timer ends to start blinking.
     * 
     * @param blinkTime Blink time in seconds, 0 means no blinking.
     */
    public void setBlinkTime(int blinkTime) {
        this.blinkTime = blinkTime;
    }

    /**
     * Starts the timer.
     */
    public void start() {
        lastPausedDiff = 0;
        lastBlinkTime = 0;
        blinkHandlerFired = false;
        shouldStop = false;
        circle.reset();
        startTimer();
    }

    /**
     * Stops the timer.
     */
    public void stop() {
        // Only sets a flag: the next tick posts nothing further and never calls the completion
        // handler.
        shouldStop = true;
    }

    /**
     * Pauses the timer.
     */
    public void pause() {
        // Saves the elapsed milliseconds; startTimer then resets startTime and diffFromStart adds
        // this back, so time spent paused is not counted.
        lastPausedDiff = diffFromStart();
        shouldStop = true;
    }

    /**
     * Resumes the timer.
     */
    public void resume() {
        shouldStop = false;
        startTimer();
    }

    private void startTimer() {
        startTime = new Date();
        // Drops any pending tick first, so calling start or resume while running never leaves two
        // loops ticking at double rate.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 0);
    }

    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            if (!shouldStop) {
                long diff = diffFromStart();
                // Blinking begins when the remaining milliseconds drop below blinkTime. For
                // example, time 10 and blinkTime 3 start blinking after 7000 ms.
                if ((time * 1000.0f - diff) < blinkTime * 1000.0f) {
                    // Toggles the dark state at most once per 500 ms of elapsed time.
                    if (diff - lastBlinkTime > 500) {
                        isDarkBlink = !isDarkBlink;
                        circle.setBlink(isDarkBlink);
                        lastBlinkTime = diff;
                    } else if (lastBlinkTime == 0) {
                        lastBlinkTime = diff;
                    }
                    // Notifies the blink handler once per start, and only for a positive time.
                    if (!blinkHandlerFired) {
                        if (time > 0) {
                            if (blinkHandler != null) {
                                blinkHandler.onStart();
                            }
                        }
                        blinkHandlerFired = true;
                    }
                }
                // For example, 2500 ms elapsed of a 10 s timer gives 0.25. With time 0 this gives
                // Infinity or NaN, so the loop ends without completing.
                float ratio = (float) diff / (time * 1000.0f);
                if (ratio < 0) {
                    ratio = 0;
                }
                circle.setRatio(ratio);
                // Ticks every 50 ms until the ratio passes 1, then reports completion once.
                if (ratio <= 1.0f) {
                    handler.postDelayed(this, TIMER_TICK);
                } else {
                    if (time > 0) {
                        if (completionHandler != null) {
                            completionHandler.onDone();
                        }
                    }
                }
            }
        }
    };

    private long diffFromStart() {
        long now = System.currentTimeMillis();
        long diff = now - startTime.getTime();
        return lastPausedDiff + diff;
    }

    /**
     * Sets the score displayed inside the timer, shrinking the text for larger numbers.
     * 
     * @param score Score to be displayed.
     */
    public void setScore(int score) {
        this.textView.setText("" + score);
        int size = 14;
        // Scores up to 999 use 22 dp and up to 9999 use 18 dp. Larger scores use 14 dp.
        if (score < 1000) {
            size = 22;
        } else if (score < 10000) {
            size = 18;
        }
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Returns the elapsed time in seconds since the last call to {@link #start()}, not counting pauses.
     * 
     * @return Elapsed time in seconds.
     */
    public float getElapsedTime() {
        float ms = diffFromStart();
        return ms / 1000;
    }

    /**
     * Set a completion handler to be called once the timer ends.
     * 
     * @param completionHandler Completion handler to be called once the timer ends.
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

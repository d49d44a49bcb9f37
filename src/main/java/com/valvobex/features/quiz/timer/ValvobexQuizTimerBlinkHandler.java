package com.valvobex.features.quiz.timer;

/**
 * A handler to be notified when the timer starts blinking.
 */
public interface ValvobexQuizTimerBlinkHandler {
    public void onStart();
}

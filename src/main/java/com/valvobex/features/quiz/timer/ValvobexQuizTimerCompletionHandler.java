package com.valvobex.features.quiz.timer;

/**
 * Completion handler called when a quiz timer ends.
 */
public interface ValvobexQuizTimerCompletionHandler {
    /**
     * Called whenever a timer ends.
     */
    public void onDone();
}

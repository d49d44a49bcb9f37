package com.valvobex.features.quiz.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

/**
 * A progress item showing a question's score. Used by {@link ValvobexQuizProgress} to depict each question.
 */
public class ValvobexQuizProgressItem extends LinearLayout {
    private TextView textView;

    /**
     * Creates a new {@link ValvobexQuizProgressItem}.
     * 
     * @param context {@link android.content.Context} of the calling {@link android.app.Activity}.
     * @param attrs {@link android.util.AttributeSet} passed by the inflater.
     */
    public ValvobexQuizProgressItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_progress_item"), this);
        this.textView = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexQuizTimerText"));
    }

    /**
     * Sets the score displayed by this item, shrinking the text for larger numbers.
     * 
     * @param score Score to be displayed.
     */
    public void setText(int score) {
        this.textView.setText("" + score);
        int size = 11;
        if (score < 1000) {
            size = 18;
        } else if (score < 10000) {
            size = 14;
        }
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Removes the connecting dash line.
     */
    public void removeLine() {
        findViewById(ValvobexResources.getResourceId("id/valvobexDash")).setVisibility(View.GONE);
    }
}

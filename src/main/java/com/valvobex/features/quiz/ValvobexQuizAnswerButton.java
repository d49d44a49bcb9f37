package com.valvobex.features.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexQuiz.ValvobexQuestion.ValvobexAnswer;
import com.valvobex.general.ValvobexResources;

/**
 * An answer of a quiz question. The answer (ValvobexAnswer) is the tag of the
 * button; the buttons of one question are the children of one layout.
 */
public class ValvobexQuizAnswerButton extends RelativeLayout {

    public ValvobexQuizAnswerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_button"), this);
    }

    public void setText(String text) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexQuizButtonText"))).setText(text);
    }

    /**
     * Shows or hides the share of the players who chose this answer.
     */
    public void showHint(boolean show) {
        TextView percentView = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexQuizButtonPercent"));
        View percentImage = findViewById(ValvobexResources.getResourceId("id/valvobexQuizButtonPercentImage"));
        if (show) {
            int totalHits = 0;
            ViewGroup answers = (ViewGroup) getParent();
            for (int i = 0; i < answers.getChildCount(); i++) {
                totalHits += ((ValvobexAnswer) answers.getChildAt(i).getTag()).hits;
            }
            int hits = ((ValvobexAnswer) getTag()).hits;
            percentView.setText((totalHits == 0 ? 0 : Math.round(hits * 100f / totalHits)) + "%");
        }
        percentView.setVisibility(show ? View.VISIBLE : View.GONE);
        percentImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the answer as the correct one (green) or as a wrong choice (red).
     */
    public void setCorrectMode(boolean correct) {
        findViewById(ValvobexResources.getResourceId("id/valvobexQuizButtonLayout")).setBackgroundResource(
                ValvobexResources.getResourceId(correct ? "drawable/valvobex_button_green_normal" : "drawable/valvobex_button_red_big_normal"));
    }

    /**
     * A disabled answer (removed by the "leave 2" hint) is covered and cannot be chosen.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/valvobexQuizDisabled")).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}

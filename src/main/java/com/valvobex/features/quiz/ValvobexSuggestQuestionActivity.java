/*
 * Lets the user propose a new question, with one correct and three wrong answers, for the quiz
 * whose id arrives in the launching intent. onCreate rejects a missing id and then wires the done
 * button. On click it reads the five text fields and sends them through a protocol wrapper, and
 * when that finishes it shows a thank-you dialog whose OK closes the screen.
 */
package com.valvobex.features.quiz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * {@link android.app.Activity} that enables suggesting a question for a given quiz.
 */
public class ValvobexSuggestQuestionActivity extends ValvobexFeatureActivity {
    /**
     * Id of the target quiz; 0 means none was supplied.
     */
    private int quizId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_suggest_question"));
        this.quizId = getIntent().getExtras().getInt("quizId", 0);
        // 0 is the default passed to getInt, so an absent quizId extra closes the activity before
        // any listener is attached.
        if (this.quizId == 0) {
            finish();
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexDone")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Fields are read at click time, so the request carries whatever the user
                    // typed last, and an empty field is sent as an empty string.
                    String question = ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText1"))).getText().toString();
                    String correct = ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText2"))).getText().toString();
                    String wrong1 = ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText3"))).getText().toString();
                    String wrong2 = ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText4"))).getText().toString();
                    String wrong3 = ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText5"))).getText().toString();
                    new ValvobexProtocolWrapper(new ValvobexEventListener() {
                        public void onDone() {
                            // The code does not assume which thread onDone runs on; posting to the
                            // UI thread lets the dialog be shown from the main thread, as Android
                            // views require.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ValvobexDisplayUtils.displayYesNoDialog(ValvobexSuggestQuestionActivity.this,
                                            getString(ValvobexResources.getResourceId("string/valvobex_text_thank_you")),
                                            getString(ValvobexResources.getResourceId("string/valvobex_text_thank_you_for_sending_this_question")), null,
                                            getString(ValvobexResources.getResourceId("string/valvobex_text_ok")), new DialogInterface.OnClickListener() {
                                                // Finishing only after OK keeps the screen up until
                                                // the user has seen the confirmation.
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                }
                            });
                        }
                    }).suggestQuizQuestion(quizId, question, correct, wrong1, wrong2, wrong3);
                }
            });
        }
    }
}

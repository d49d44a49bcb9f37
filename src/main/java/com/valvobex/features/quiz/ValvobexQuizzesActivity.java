/*
 * Loads the quiz list from the server and shows it. Tapping an unlocked quiz opens the quiz
 * screen, while a locked one opens a dialog offering to spend coins on that quiz or on all
 * quizzes, or to go to the coin store. The quiz list and the unlock-all price arrive together in
 * the getQuizzes callback and are kept in fields that the click listener and dialog read later.
 * Each server request shows the progress bar, and its UI-thread callback hides it again. Quizzes
 * are marked unlocked locally only after the server reports onDone.
 */
package com.valvobex.features.quiz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexQuiz;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

import java.util.List;

public class ValvobexQuizzesActivity extends ValvobexFeatureActivity {
    private ValvobexTitleBar titleBar;

    /**
     * Coin price for unlocking every quiz. It stays 0 until the server sends a non-null value, so
     * a dialog opened before then shows a cost of 0.
     */
    protected int unlockAllQuizzesCoins = 0;
    /**
     * Null until gotQuizzes runs. The adapter is given this same list through setItems, so list
     * positions index it directly.
     */
    protected List<ValvobexQuiz> quizzes;
    private ValvobexQuizzesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_quizzes"));

        titleBar = initTitleBar();
        titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_choose_quiz")));

        ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
        adapter = new ValvobexQuizzesAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View aView, int position, long id) {
                final ValvobexQuiz quiz = quizzes.get(position);
                if (!quiz.isLocked) {
                    Intent intent = new Intent(ValvobexQuizzesActivity.this, ValvobexQuizActivity.class);
                    intent.putExtra("quizId", quiz.id);
                    // The quiz screen and the coin store are both started with request code 101.
                    startActivityForResult(intent, 101);
                } else {
                    displayUnlockDialog(quiz);
                }
            }
        });

        ValvobexDisplayUtils.setProgressBar(this, true);
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void gotQuizzes(final List<ValvobexQuiz> quizzes, final Integer unlockAllQuizzesCoins) {
                // The callback's parameters shadow the fields, which is why the assignments use
                // ValvobexQuizzesActivity.this. Doing the updates inside runOnUiThread keeps all
                // changes to the fields and the adapter on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (unlockAllQuizzesCoins != null) {
                            ValvobexQuizzesActivity.this.unlockAllQuizzesCoins = unlockAllQuizzesCoins;
                        }
                        ValvobexQuizzesActivity.this.quizzes = quizzes;
                        adapter.setItems(quizzes);
                        updateList();
                    }
                });
            }
        }).getQuizzes();
    }

    protected void displayUnlockDialog(final ValvobexQuiz quiz) {
        // The translucent theme, together with FLAG_DIM_BEHIND and a dimAmount of 0.6, darkens the
        // list behind the dialog by 60 percent.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(ValvobexResources.getResourceId("layout/valvobex_quizzes_unlock"));

        ValvobexPurchaseHintsButton thisQuiz = (ValvobexPurchaseHintsButton) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizUnlock"));
        thisQuiz.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_this_quiz")));
        thisQuiz.setPrice(String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_coins_cost")), quiz.coins));
        // The button is disabled when the user cannot afford the quiz. For example, 40 coins
        // against a 50-coin quiz disables it. With no user loaded the check is skipped and the
        // button stays enabled.
        if (ValvobexPreferences.instance.user != null && ValvobexPreferences.instance.user.coins < quiz.coins) {
            thisQuiz.setEnabled(false);
        }
        thisQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                unlockQuiz(quiz);
                // The progress bar shown here is hidden by the onDone callback in unlockQuiz.
                ValvobexDisplayUtils.setProgressBar(ValvobexQuizzesActivity.this, true);
                dialog.dismiss();
            }
        });

        ValvobexPurchaseHintsButton allQuizzes = (ValvobexPurchaseHintsButton) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizUnlockAll"));
        allQuizzes.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_all_quizzes")));
        allQuizzes.setPrice(String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_coins_cost")), unlockAllQuizzesCoins));
        // Same affordability rule, compared against the unlock-all price that was last received
        // from the server.
        if (ValvobexPreferences.instance.user != null && ValvobexPreferences.instance.user.coins < unlockAllQuizzesCoins) {
            allQuizzes.setEnabled(false);
        }
        allQuizzes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                unlockAllQuizzes();
                ValvobexDisplayUtils.setProgressBar(ValvobexQuizzesActivity.this, true);
                dialog.dismiss();
            }
        });

        ValvobexPurchaseHintsButton buyCoins = (ValvobexPurchaseHintsButton) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexQuizStore"));
        buyCoins.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_purchase_coins")));
        // The store entry has no coin cost, so its price text is left empty.
        buyCoins.setPrice("");
        buyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The dialog is dismissed before the store activity is launched, so it does not
                // stay on screen behind the store.
                dialog.dismiss();
                Intent intent = new Intent(ValvobexQuizzesActivity.this, ValvobexQuizStoreActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        dialog.show();
    }

    private void updateList() {
        // Called from the UI thread in gotQuizzes. In that case runOnUiThread runs the refresh
        // immediately, and the progress bar from onCreate is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                ValvobexDisplayUtils.setProgressBar(ValvobexQuizzesActivity.this, false);
            }
        });
    }

    protected void unlockQuiz(final ValvobexQuiz quiz) {
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexQuizzesActivity.this, false);
                        // Only the local quiz object changes, and only after the server confirms.
                        // The adapter refresh then redraws the row as unlocked.
                        quiz.isLocked = false;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).unlockQuiz(quiz.coins, quiz.id);
    }

    protected void unlockAllQuizzes() {
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexQuizzesActivity.this, false);
                        // Every loaded quiz is marked unlocked once the server accepts the
                        // unlock-all request for unlockAllQuizzesCoins.
                        for (ValvobexQuiz quiz : quizzes) {
                            quiz.isLocked = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).unlockAllQuizzes(unlockAllQuizzesCoins);
    }
}

/*
 * Builds the quiz start screen. onCreate wires the play, sound, store and leaderboard actions, and
 * onResume refreshes the coin count each time the screen comes to the front. The sound toggle
 * flips a flag in the shared preferences, writes it, and redraws the icon through updateSound,
 * which onCreate also calls once so the icon matches the stored setting. play opens the quiz list
 * only when a user and the application data are present; otherwise it shows a not-ready dialog.
 */
package com.valvobex.features.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * Start page of the quiz feature: play, sounds on / off, the user's coins,
 * the coin store and the leaderboard.
 */
public class ValvobexQuizIntroActivity extends ValvobexFeatureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz_intro"));

        initTitleBar("quiz", getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_tab_title")));
        // Logged on every onCreate, so again whenever the activity is recreated.
        ValvobexEventLogger.instance.addFeatureViewedEvent("quiz");

        findViewById(ValvobexResources.getResourceId("id/valvobexPlay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        // One listener is shared by the text and the icon, so both toggle the same flag.
        View.OnClickListener soundListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and written before updateSound reads it, so the icon and the
                // saved setting agree.
                ValvobexPreferences.instance.userInfo.playQuizOnMute = !ValvobexPreferences.instance.userInfo.playQuizOnMute;
                ValvobexPreferences.instance.write();
                updateSound();
            }
        };
        TextView soundText = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText3"));
        soundText.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_sounds")));
        soundText.setOnClickListener(soundListener);
        findViewById(ValvobexResources.getResourceId("id/valvobexSoundImage")).setOnClickListener(soundListener);
        // Sets the icon from the stored flag before any click.
        updateSound();

        ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoText4")))
                .setText(getString(ValvobexResources.getResourceId("string/valvobex_text_your_coins")));

        TextView storeButton = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText5"));
        storeButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_store")));
        // Builds targeting the Amazon store hide the coin store entry. A view that is gone gets no
        // clicks, so the listener below cannot fire there.
        if (ValvobexPreferences.instance.builtForStore == Valvobex.ValvobexBuiltForStore.AMAZON) {
            storeButton.setVisibility(View.GONE);
        }
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ValvobexQuizIntroActivity.this, ValvobexQuizStoreActivity.class);
                // Request code 101, the same code the other screens in this document use.
                startActivityForResult(intent, 101);
            }
        });

        TextView leaderboardButton = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText6"));
        leaderboardButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_leaderboard_tab_title")));
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ValvobexQuizIntroActivity.this, ValvobexScoresActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // coins may have changed in a quiz or in the store
        TextView coinsText = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexUserCoins"));
        // With no user yet the count reads "0" instead of failing on a null user.
        coinsText.setText(ValvobexPreferences.instance.user == null ? "0" : "" + ValvobexPreferences.instance.user.coins);
    }

    private void updateSound() {
        ((ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexSoundImage"))).setImageResource(
                ValvobexResources.getResourceId(ValvobexPreferences.instance.userInfo.playQuizOnMute
                        ? "drawable/valvobex_soundsoff" : "drawable/valvobex_soundson"));
    }

    /**
     * Opens the quiz list once the user and the application data are known.
     */
    private void play() {
        // Both a user and application data that arrived at least once are required. Otherwise the
        // dialog gets the title, the message and the OK label, with nulls for the other arguments,
        // and nothing is started.
        if (ValvobexPreferences.instance.user == null || !ValvobexPreferences.instance.everGotValvobexData) {
            ValvobexDisplayUtils.displayYesNoDialog(this,
                    getString(ValvobexResources.getResourceId("string/valvobex_text_quizzes_not_ready_title")),
                    getString(ValvobexResources.getResourceId("string/valvobex_text_quizzes_not_ready_message")),
                    null,
                    getString(ValvobexResources.getResourceId("string/valvobex_text_ok")),
                    null);
            return;
        }
        Intent intent = new Intent(this, ValvobexQuizzesActivity.class);
        // The quiz list opens with the same request code 101.
        startActivityForResult(intent, 101);
    }
}

package com.valvobex.features;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.keyboard.ValvobexStickerStoreController;
import com.valvobex.features.quiz.ValvobexQuizStoreController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;

/**
 * Base of the Valvobex feature screens.<br><br>
 *
 * Initializes the SDK, keeps the agent bound to the service while the screen
 * is visible and closes the whole stack of feature screens when a child
 * screen (request code 101) finishes with RESULT_OK.
 */
public class ValvobexFeatureActivity extends FragmentActivity {

    protected ValvobexAgent valvobexAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ValvobexController.init(this, false, null);

        valvobexAgent = new ValvobexAgent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        valvobexAgent.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValvobexAgent.activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ValvobexAgent.activity == this) {
            ValvobexAgent.activity = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        valvobexAgent.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ValvobexQuizStoreController.instance.handleActivityResult(requestCode, resultCode, data)
                || ValvobexStickerStoreController.instance.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // a child screen closed the panel: close this screen too
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns the title bar of the content view; the caller sets its title.
     */
    protected ValvobexTitleBar initTitleBar() {
        return (ValvobexTitleBar) findViewById(ValvobexResources.getResourceId("id/valvobexTitleBar"));
    }

    /**
     * Returns the title bar of the content view with its title set to the name
     * the application data gives the feature, or to the default title.
     *
     * @param featureId The feature id ("inbox", "feed"...), may be null.
     * @param defaultTitle The title used when the feature has no name.
     */
    protected ValvobexTitleBar initTitleBar(String featureId, String defaultTitle) {
        ValvobexTitleBar titleBar = initTitleBar();

        String title = defaultTitle;
        if (featureId != null) {
            for (ValvobexApplicationData.ValvobexFeature feature : ValvobexPreferences.instance.applicationData.enabledFeatures) {
                if (featureId.equals(feature.id) && feature.name != null && !feature.name.equals("")) {
                    title = feature.name;
                    break;
                }
            }
        }
        titleBar.setTitle(title);

        return titleBar;
    }
}

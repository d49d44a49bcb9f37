package com.valvobex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.quiz.ValvobexQuizStoreController;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.service.ValvobexAgent;

/**
 * The SDK's entry object. A host activity creates one in onCreate (on the UI
 * thread, after setContentView) and forwards its lifecycle calls to it.
 */
public class Valvobex {

    /**
     * The icon drawn on the activation button.
     */
    public enum ValvobexIcon {
        THREE_DOTS_IN_CIRCLE, THREE_LINES, THREE_DOTS, PERSON
    }

    /**
     * The features reported in badge broadcasts.
     */
    public enum ValvobexFeature {
        ACTIVITY, CHAT_ROOMS, FIND_FRIENDS, RADAR, INBOX
    }

    /**
     * The store the application was built for.
     */
    public enum ValvobexBuiltForStore {
        GOOGLE, AMAZON
    }

    private final Activity activity;

    private final ValvobexEventHandler eventHandler;

    private final ValvobexPanel panel;

    private final ValvobexAgent agent = new ValvobexAgent();

    public Valvobex(Activity activity, ValvobexEventHandler eventHandler) {
        this(activity, eventHandler, null);
    }

    /**
     * Starts the SDK for the host activity. Must be called on the UI thread,
     * after the activity's content view has been set.
     *
     * @param activationButton the host's activation button, or null
     */
    public Valvobex(Activity activity, ValvobexEventHandler eventHandler, ValvobexActivationButton activationButton) {
        this.activity = activity;
        this.eventHandler = eventHandler;
        ValvobexHelper.init(activity, eventHandler);
        panel = new ValvobexPanel(activity, this, true, false);
        if (activationButton != null) {
            setActivationButton(activationButton);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void onStart() {
        ValvobexAgent.activity = activity;
        agent.start(activity);
        agent.registerBannerObserver(panel);
        panel.onStart();
        ValvobexController.instance.addEventHandler(eventHandler);
    }

    public void onStop() {
        ValvobexController.instance.removeEventHandler(eventHandler);
        panel.onStop();
        agent.unregisterBannerObserver();
        agent.stop();
        if (ValvobexAgent.activity == activity) {
            ValvobexAgent.activity = null;
        }
    }

    /**
     * @return true when the side panel consumed the back press
     */
    public boolean onBackPressed() {
        return panel.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ValvobexFacebookAgent.instance.onActivityResult(activity, requestCode, resultCode, data);
        ValvobexQuizStoreController.instance.handleActivityResult(requestCode, resultCode, data);
    }

    public void openSidebar() {
        panel.openSidebar();
    }

    public void closeSidebar() {
        panel.closeSidebar();
    }

    public boolean isSidebarOpen() {
        return panel.isSidebarOpen();
    }

    public void pauseSwipe() {
        panel.pauseSwipe();
    }

    public void resumeSwipe() {
        panel.resumeSwipe();
    }

    /**
     * Makes the button open the side panel and keeps its badge and icon
     * updated.
     */
    public void setActivationButton(ValvobexActivationButton activationButton) {
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.openSidebar();
            }
        });
        panel.setActivationButton(activationButton);
    }

    public void showBanner() {
        panel.showBanner();
    }

    public void hideBanner() {
        panel.hideBanner();
    }

    public void setBannerEnabled(boolean isEnabled) {
        panel.setBannerEnabled(isEnabled);
    }
}

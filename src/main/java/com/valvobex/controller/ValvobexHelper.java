/*
 * Static entry points for the host app. init stores the activity and event handler in the main
 * controller and the quiz store, shows the welcome popup and then forces every controller
 * singleton into existence. The other methods forward feed posts, scores, the debug flag and the
 * server address to the protocol and constants layers.
 */
package com.valvobex.controller;

import android.app.Activity;

import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.quiz.ValvobexQuizStoreController;
import com.valvobex.general.ValvobexConstants;
import com.valvobex.general.ValvobexPreferences;

public class ValvobexHelper {

    public static void init(Activity activity,
            ValvobexEventHandler anEventHandler) {
        internalInit(activity, anEventHandler);
        // display welcome popup
        ValvobexController.instance.initWelcomePopup(activity);
        // init controllers
        initInstances();
    }

    /**
     * Reading each static instance field triggers that class's initialization, which creates its
     * singleton; the getClass calls only put each local variable to use.
     */
    public static void initInstances() {
        // touch every controller's static instance so that all of them get
        // created now
        ValvobexController ali = ValvobexController.instance;
        ali.getClass();
        ValvobexFeedController afci = ValvobexFeedController.instance;
        afci.getClass();
        ValvobexChatroomController acci = ValvobexChatroomController.instance;
        acci.getClass();
        ValvobexInboxController apici = ValvobexInboxController.instance;
        apici.getClass();
        ValvobexQuizStoreController asci = ValvobexQuizStoreController.instance;
        asci.getClass();
        ValvobexFriendsController asfci = ValvobexFriendsController.instance;
        asfci.getClass();
        ValvobexAppAdsController asci2 = ValvobexAppAdsController.instance;
        asci2.getClass();
        ValvobexSuggestionsController sic = ValvobexSuggestionsController.instance;
        sic.getClass();
    }

    private static void internalInit(Activity context,
            ValvobexEventHandler anEventHandler) {
        // The activity is stored as the controller's context before the controller and the quiz
        // store are initialized with it.
        ValvobexController.instance.context = context;
        // init module
        ValvobexController.init(context, false, anEventHandler);
        ValvobexQuizStoreController.init(context, false);
    }

    // send message to Interactive Feed
    public static void sendFeed(String message, String descriptionImageUrl, String descriptionText,
            String descriptionSubText, String actionVerb, String actionId) {
        // if sharing is allowed
        if (ValvobexPreferences.instance.shareActivities) {
            // count game actions
            ValvobexController.instance.addFeed();
            // send activities
            int resourceId = 0;
            // The resource type is "text/image" only when an image URL is given. The resource id
            // is always 0, and nothing is counted or sent when sharing is turned off.
            String resource = descriptionImageUrl != null ? "text/image" : null;
            // With a null listener, any reply to the post is not handled here.
            ValvobexProtocolWrapper spw = new ValvobexProtocolWrapper(null);
            spw.sendFeed(message, descriptionImageUrl, resourceId, resource, descriptionText,
                    descriptionSubText, actionVerb, actionId);
        }
    }

    // debug flag
    public static void setDebugMode(boolean debugMode) {
        ValvobexController.setDebugMode(debugMode);
    }

    public static void setServerAddress(String newServerAddress) {
        ValvobexConstants.setServerAddress(newServerAddress);
    }

    public static void setScore(int score, String level) {
        // The score and level go out through a listener-less wrapper, so no result comes back to
        // the caller.
        new ValvobexProtocolWrapper(null).setScore(score, level, 0);
    }
}

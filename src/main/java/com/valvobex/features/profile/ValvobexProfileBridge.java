package com.valvobex.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.valvobex.controller.ValvobexController;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.twitter.ValvobexTwitterActivity;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexSignUpUtils;

import twitter4j.User;

/**
 * Runs a Facebook or Twitter login, sign up or connect for the screen that
 * started it (request code 102) and finishes with the outcome: RESULT_OK on
 * success, RESULT_CANCELED otherwise, with the server's error code in the
 * result extra "error" when there is one.<br><br>
 *
 * Extras: "network" ("facebook" or "twitter"), "action" ("login", "signUp"
 * or "connect") and "replaceDetails" (default true: a connect replaces the
 * user's name and picture with the network's ones).
 */
public class ValvobexProfileBridge extends Activity {

    private static final int TWITTER_REQUEST_CODE = 102;

    /** Error codes the starting screens report themselves. */
    private static final String[] REPORTED_ERRORS = {"DEVICE_ALREADY_SIGNED_IN", "USER_NOT_FOUND", "USER_ALREADY_SIGNED_UP"};

    private String network;
    private String action;
    private boolean replaceDetails;
    private boolean startedActivity;

    private ValvobexSignUpListener signUpListener = new ValvobexSignUpListener() {
        @Override
        public void onSuccess(String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onError(final String errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fail(errorCode);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ValvobexController.init(this, false, null);

        network = getIntent().getStringExtra("network");
        action = getIntent().getStringExtra("action");
        replaceDetails = getIntent().getBooleanExtra("replaceDetails", true);

        if ("twitter".equals(network)) {
            Intent intent = new Intent(this, ValvobexTwitterActivity.class);
            intent.putExtra("replaceDetails", replaceDetails);
            startActivityForResult(intent, TWITTER_REQUEST_CODE);
        } else {
            if (action.equals("login")) {
                ValvobexFacebookAgent.instance.connectAndLogin(this, signUpListener);
            } else if (action.equals("signUp")) {
                ValvobexFacebookAgent.instance.connectAndSignUp(this, signUpListener);
            } else {
                ValvobexFacebookAgent.instance.connectAndConnectSocial(this, replaceDetails, signUpListener);
            }
            // The Facebook session is opened by its login screen; if it could
            // not be started and the session is not open, nothing will answer.
            if (!isFinishing() && !startedActivity && !ValvobexFacebookAgent.instance.authenticate()) {
                fail(null);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startedActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TWITTER_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            User twitterUser = ValvobexTwitterAgent.instance.getUser();
            if (twitterUser == null) {
                fail(null);
                return;
            }
            String name = twitterUser.getName();
            String location = twitterUser.getLocation();
            String photoUrl = twitterUser.getProfileImageURL();
            if (action.equals("login")) {
                ValvobexSignUpUtils.login(3, twitterUser.getId(), name, "", "", location, photoUrl, signUpListener);
            } else if (action.equals("signUp")) {
                ValvobexSignUpUtils.signUp(3, twitterUser.getId(), name, "", "", location, photoUrl, signUpListener);
            } else {
                ValvobexSignUpUtils.connectSocial(3, replaceDetails, twitterUser.getId(), name, "", "", location, photoUrl, signUpListener);
            }
        } else {
            ValvobexFacebookAgent.instance.onActivityResult(this, requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (!ValvobexFacebookAgent.instance.authenticate()) {
                // the login screen answered but the session did not open
                fail(null);
            }
            // else the agent goes on and answers the sign up listener
        }
    }

    /**
     * Finishes with RESULT_CANCELED and the error code. Errors that the
     * starting screen does not report are shown here.
     */
    private void fail(String errorCode) {
        if (isFinishing()) {
            return;
        }
        boolean reported = false;
        for (String reportedError : REPORTED_ERRORS) {
            if (reportedError.equals(errorCode)) {
                reported = true;
            }
        }
        if (!reported) {
            ValvobexDisplayUtils.displayInternalErrorToast(this);
        }
        Intent data = new Intent();
        if (errorCode != null) {
            data.putExtra("error", errorCode);
        }
        setResult(RESULT_CANCELED, data);
        finish();
    }
}

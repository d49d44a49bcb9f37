/*
 * Shows the sign-up entry screen, which sends the user to Facebook, Twitter, email sign-up or
 * login, each started as a child activity with request code 102. When neither social network is
 * enabled, onCreate skips the choice screen and opens the email sign-up form at once. Otherwise it
 * wires the buttons and builds a consent sentence whose privacy policy and terms of use parts open
 * a web view. onActivityResult closes this screen after any successful child. On cancel it also
 * closes the screen in the direct-launch case, and otherwise it clears the progress bar and shows
 * a toast for known error codes.
 */
package com.valvobex.features.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexWebViewActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexSignUpRootActivity extends ValvobexFeatureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_sign_up_root"));
        initTitleBar(null, getString(ValvobexResources.getResourceId("string/valvobex_text_sign_up")));
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelMakeTheBest")))
                .setText(String
                        .format(getString(ValvobexResources.getResourceId("string/valvobex_text_make_the_most")),
                                ValvobexPreferences.instance.applicationData.appName));

        // These two views are fetched only so they can be hidden; the click listeners below look
        // the same ids up again.
        final View facebookConnect = (View) findViewById(ValvobexResources
                .getResourceId("id/valvobexConnectFacebook"));
        final View twitterConnect = (View) findViewById(ValvobexResources
                .getResourceId("id/valvobexConnectTwitter"));

        // In this branch the layout is still set, but no listeners are wired, so this screen
        // exists only to receive the form's result in onActivityResult.
        if (!ValvobexFacebookAgent.isEnabled() && !ValvobexTwitterAgent.isEnabled()) {
            /*
             * If Facebook and Twitter are disabled for the customer, jump
             * directly to sign up page
             */
            Intent intent = new Intent(ValvobexSignUpRootActivity.this, ValvobexSignUpActivity.class);
            // Every child uses request code 102, and onActivityResult never checks the request
            // code, so each child's result is handled the same way.
            startActivityForResult(intent, 102);
        } else {

            // Only the disabled network's button is hidden; the else branch guarantees at least
            // one of the two stays visible.
            if (!ValvobexFacebookAgent.isEnabled()) {
                facebookConnect.setVisibility(View.GONE);
            }

            if (!ValvobexTwitterAgent.isEnabled()) {
                twitterConnect.setVisibility(View.GONE);
            }

            findViewById(ValvobexResources.getResourceId("id/valvobexConnectFacebook")).setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexProfileBridge.class);
                            // The bridge gets the network name and the action "signUp"; the
                            // settings screen sends the same extras with "connect" instead.
                            intent.putExtra("network", "facebook");
                            intent.putExtra("action", "signUp");
                            startActivityForResult(intent, 102);
                            
                        }
                    });

            findViewById(ValvobexResources.getResourceId("id/valvobexConnectTwitter")).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexProfileBridge.class);
                            intent.putExtra("network", "twitter");
                            intent.putExtra("action", "signUp");
                            startActivityForResult(intent, 102);
                            
                        }
                    });

            findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexSignUpActivity.class);
                            startActivityForResult(intent, 102);
                        }
                    });

            // Login is also started for a result, so a successful login closes this screen through
            // the same RESULT_OK path.
            findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexLoginRootActivity.class);
                            startActivityForResult(intent, 102);
                        }
                    });

            String bySigningFormat = getString(ValvobexResources
                    .getResourceId("string/valvobex_text_by_signing"));
            final String privacyPolicyStr = getString(ValvobexResources
                    .getResourceId("string/valvobex_text_privacy_policy"));
            final String termsOfUseStr = getString(ValvobexResources
                    .getResourceId("string/valvobex_text_terms_of_use"));

            // The format string marks link slots with "$" (escaped because split takes a regex);
            // "Read $ and $." gives ["Read ", " and ", "."]. Java's split drops trailing empty
            // strings, so "Read $ and $" gives only two parts, which is why the third part is
            // optional. The format needs text after the first "$", because index 1 is read without
            // a check.
            String[] bySigningParts = bySigningFormat.split("\\$");
            String bySigningStr = bySigningParts[0] + privacyPolicyStr + bySigningParts[1] + termsOfUseStr;

            if (bySigningParts.length > 2) {
                bySigningStr += bySigningParts[2];
            }

            TextView bySigningView = (TextView) findViewById(ValvobexResources
                    .getResourceId("id/scringoText1"));
            bySigningView.setText(bySigningStr);
            // The privacy span covers [part0 length, part0 + privacy length): with "Read " (5) and
            // "Privacy" (7) that is characters 5 to 12.
            ValvobexDisplayUtils.clickify(bySigningView, ValvobexDisplayUtils.getLeadingColor(),
                    bySigningParts[0].length(), bySigningParts[0].length() + privacyPolicyStr.length(),
                    null, this, new ValvobexDisplayUtils.ClickSpan.OnClickListener() {
                        public void onClick() {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexWebViewActivity.class);
                            // The target URL comes from the application data, and the visible link
                            // text doubles as the web view title.
                            intent.putExtra("url", ValvobexPreferences.instance.applicationData.privacyPolicy);
                            intent.putExtra("title", privacyPolicyStr);
                            startActivity(intent);

                        }
                    });
            // The terms span starts after part0, the privacy text and part1: continuing the
            // example with " and " (5) and "Terms" (5), it covers characters 17 to 22.
            ValvobexDisplayUtils.clickify(bySigningView, ValvobexDisplayUtils.getLeadingColor(),
                    bySigningParts[0].length() + privacyPolicyStr.length() + bySigningParts[1].length(),
                    bySigningParts[0].length() + privacyPolicyStr.length() + bySigningParts[1].length()
                            + termsOfUseStr.length(), null, this, new ValvobexDisplayUtils.ClickSpan.OnClickListener() {
                        public void onClick() {
                            Intent intent = new Intent(ValvobexSignUpRootActivity.this,
                                    ValvobexWebViewActivity.class);
                            intent.putExtra("url", ValvobexPreferences.instance.applicationData.termsOfUse);
                            intent.putExtra("title", termsOfUseStr);
                            startActivity(intent);

                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any child that succeeded closes this screen as well, so the caller returns straight to
        // where sign-up began.
        if (resultCode == ValvobexFeatureActivity.RESULT_OK) {
            finish();
        } else {
            if (resultCode == ValvobexFeatureActivity.RESULT_CANCELED) {
                // In the direct-launch case there is no choice screen to fall back to, so
                // cancelling the form closes this activity too, and the error extras are not
                // examined.
                if (!ValvobexFacebookAgent.isEnabled() && !ValvobexTwitterAgent.isEnabled()) {
                    finish();
                    return;
                }
                ValvobexDisplayUtils.setProgressBar(this, false);
            }
            // Results other than RESULT_OK reach this point. An "error" extra is read, both known
            // codes show the same internal error toast, and any other code is ignored.
            if (data != null) {
                String error = data.getStringExtra("error");
                if (error != null) {
                    if (error.equals("DEVICE_ALREADY_SIGNED_IN")) {
                        ValvobexDisplayUtils.displayInternalErrorToast(this);
                        ValvobexDisplayUtils.setProgressBar(this, false);
                    } else if (error.equals("USER_ALREADY_SIGNED_UP")) {
                        ValvobexDisplayUtils.displayInternalErrorToast(this);
                        ValvobexDisplayUtils.setProgressBar(this, false);
                        
                    }
                }
            }
            
        }
    }
}

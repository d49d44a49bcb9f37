/*
 * Serves as the entry screen for signing in. If neither the Facebook nor the Twitter agent is
 * enabled, it forwards straight to ValvobexLoginActivity. Otherwise it shows the enabled social
 * buttons, which start ValvobexProfileBridge with "network" and "action" extras. It also shows
 * sign-up and email login buttons and a footer with clickable privacy policy and terms of use
 * links. Every child is started with request code 102. onActivityResult closes this screen on
 * RESULT_OK from any child, or on cancel when the screen was only forwarding.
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

public class ValvobexLoginRootActivity extends ValvobexFeatureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ValvobexResources.getResourceId("layout/valvobex_login_root"));

		initTitleBar(null, this.getString(ValvobexResources.getResourceId("string/valvobex_text_login")));

		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelMakeTheBest"))).setText(String.format(this.getString(ValvobexResources.getResourceId("string/valvobex_text_make_the_most")),
				ValvobexPreferences.instance.applicationData.appName));

		final View facebookConnect = findViewById(ValvobexResources.getResourceId("id/valvobexConnectFacebook"));
		final View twitterConnect = findViewById(ValvobexResources.getResourceId("id/valvobexConnectTwitter"));

		// With no social network enabled this screen has nothing to offer, so it hands over to
		// email login and leaves its own views unwired.
		if(!ValvobexFacebookAgent.isEnabled() && !ValvobexTwitterAgent.isEnabled()) {
			Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexLoginActivity.class);
			startActivityForResult(intent, 102);
		} else {
			if(!ValvobexFacebookAgent.isEnabled()) {
				facebookConnect.setVisibility(View.GONE);
			}
			if(!ValvobexTwitterAgent.isEnabled()) {
				twitterConnect.setVisibility(View.GONE);
			}

			facebookConnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexProfileBridge.class);
					intent.putExtra("network", "facebook");
					intent.putExtra("action", "login");
					startActivityForResult(intent, 102);
					// The spinner stays on until onActivityResult switches it off for a cancel or
					// one of the known errors.
					ValvobexDisplayUtils.setProgressBar(ValvobexLoginRootActivity.this, true);
				}
			});

			twitterConnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexProfileBridge.class);
					intent.putExtra("network", "twitter");
					intent.putExtra("action", "login");
					startActivityForResult(intent, 102);
					ValvobexDisplayUtils.setProgressBar(ValvobexLoginRootActivity.this, true);
				}
			});

			findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexSignUpRootActivity.class);
					startActivityForResult(intent, 102);
				}
			});

			findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexLoginActivity.class);
					startActivityForResult(intent, 102);
				}
			});

			String bySigningFormat = this.getString(ValvobexResources.getResourceId("string/valvobex_text_by_logging"));
			final String privacyPolicyStr = this.getString(ValvobexResources.getResourceId("string/valvobex_text_privacy_policy"));
			final String termsOfUseStr = this.getString(ValvobexResources.getResourceId("string/valvobex_text_terms_of_use"));

			// The format must hold at least one '$'. parts[0] is the text before the privacy link,
			// parts[1] the text between the links, and parts[2] any trailing text. For example,
			// "By logging in you agree to the $ and $." splits into "By logging in you agree to
			// the ", " and " and ".".
			String[] bySigningParts = bySigningFormat.split("\\$");
			String bySigningStr = bySigningParts[0] + privacyPolicyStr + bySigningParts[1] + termsOfUseStr;
			// split drops trailing empty strings, so a format ending in '$' gives only two parts
			// and nothing is appended.
			if(bySigningParts.length > 2) {
				bySigningStr += bySigningParts[2];
			}

			TextView bySigningView = (TextView)findViewById(ValvobexResources.getResourceId("id/scringoText1"));
			bySigningView.setText(bySigningStr);

			// The span covers the privacy policy text: with a parts[0] of 31 characters and
			// "Privacy Policy" of 14, it runs from 31 to 45.
			ValvobexDisplayUtils.clickify(bySigningView, ValvobexDisplayUtils.getLeadingColor(), bySigningParts[0].length(), bySigningParts[0].length() + privacyPolicyStr.length(), null, this, new ValvobexDisplayUtils.ClickSpan.OnClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexWebViewActivity.class);
					intent.putExtra("url", ValvobexPreferences.instance.applicationData.privacyPolicy);
					intent.putExtra("title", privacyPolicyStr);
					startActivity(intent);
				}

			});

			// The start skips parts[0], the privacy text and parts[1]. Continuing the example with
			// " and " (5) and "Terms of Use" (12), the span runs from 50 to 62.
			ValvobexDisplayUtils.clickify(bySigningView, ValvobexDisplayUtils.getLeadingColor(), bySigningParts[0].length() + privacyPolicyStr.length() + +bySigningParts[1].length(), bySigningParts[0].length() + privacyPolicyStr.length() + termsOfUseStr.length() + bySigningParts[1].length(), null, this, new ValvobexDisplayUtils.ClickSpan.OnClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(ValvobexLoginRootActivity.this, ValvobexWebViewActivity.class);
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

		// requestCode is not checked because every child uses 102. RESULT_OK from login, sign-up
		// or a social bridge means the user is signed in, so this screen closes.
		if (resultCode == RESULT_OK) {
			finish();
		} else {
			if (resultCode == RESULT_CANCELED) {

				// In forward-only mode the user backed out of email login, and this screen has no
				// content of its own to return to.
				if(!ValvobexFacebookAgent.isEnabled() && !ValvobexTwitterAgent.isEnabled()) {
					finish();
					return;
				}

				ValvobexDisplayUtils.setProgressBar(ValvobexLoginRootActivity.this, false);

			} 

			// Error extras are checked for canceled and other non-OK results. Only the two listed
			// codes show the toast and clear the spinner.
			if(data != null) {
				String error = data.getStringExtra("error");
				if(error != null) {
					if(error.equals("DEVICE_ALREADY_SIGNED_IN")) {
						ValvobexDisplayUtils.displayInternalErrorToast(this);
						ValvobexDisplayUtils.setProgressBar(ValvobexLoginRootActivity.this, false);
					} else if(error.equals("USER_NOT_FOUND")) {
						ValvobexDisplayUtils.displayInternalErrorToast(this);
						ValvobexDisplayUtils.setProgressBar(ValvobexLoginRootActivity.this, false);
					}
				}
			}
		}

	}
}

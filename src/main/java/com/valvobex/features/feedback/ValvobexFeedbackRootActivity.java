/*
 * Builds the feedback menu screen from four list rows: talk to us, rate the app, share on Facebook
 * and share on Twitter, each filled with text and icons looked up by resource name. The rate,
 * Facebook and Twitter rows are hidden when the matching flag in the application data from
 * preferences is off. The activity registers as a controller observer in onCreate and unregisters
 * in onDestroy, so that gotUserData can reach it while it is alive. gotUserData then rebuilds the
 * Facebook row on the UI thread through the same setFacebookButton used at creation.
 */
package com.valvobex.features.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valvobex.Valvobex;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexListItem;
import com.valvobex.features.ValvobexProfileFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexImageRepositoryListener;

public class ValvobexFeedbackRootActivity extends ValvobexProfileFeatureActivity implements ValvobexControllerObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_feedback_root"));

		// Paired with the unregister call in onDestroy; while registered, the controller can call
		// the observer methods below.
		ValvobexController.registerObserver(this);

		ValvobexTitleBar titleBar = initTitleBar("feedback", "Feedback");
		setProfileButton(titleBar);

		final ValvobexListItem talkToUs = (ValvobexListItem) findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRootTalkToUs"));
		// The talk-to-us row shows the app image instead of a drawable. Once that image is
		// fetched, the callback calls setAppImage again with a null listener, and it does so on
		// the UI thread because the row is a view.
		talkToUs.setIsAppImage(true);
                talkToUs.setAppImage(new ValvobexImageRepositoryListener() {
                    @Override
                    public void onImageFetched() {
                        ValvobexFeedbackRootActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                talkToUs.setAppImage(null);
                            }
                        });
                    }
                });
		talkToUs.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_talk_to_us_title")));
		talkToUs.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_talk_to_us_description")));

		ValvobexListItem rateUs = (ValvobexListItem) findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRootRateUs"));
		rateUs.setImage(ValvobexResources.getResourceId("drawable/valvobex_rate_us_icon"), false);
		rateUs.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_rate_us_title")));
		rateUs.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_rate_us_description")));
		if (!ValvobexPreferences.instance.applicationData.enableRateUs) {
			rateUs.setVisibility(View.GONE);
		}

		ValvobexListItem facebook = (ValvobexListItem) findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRootFacebook"));
		facebook.setImage(ValvobexResources.getResourceId("drawable/valvobex_facebook_icon"), false);
		facebook.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_share_on_facebook")));
		facebook.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_share_on_facebook_description")));
		// setFacebookButton picks a connect button or a share action from the current Facebook
		// connection state; gotUserData calls it again later.
		setFacebookButton(facebook);
		if (!ValvobexPreferences.instance.applicationData.enableShareFacebook) {
			facebook.setVisibility(View.GONE);
		}

		ValvobexListItem twitter = (ValvobexListItem) findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRootTwitter"));
		twitter.setImage(ValvobexResources.getResourceId("drawable/valvobex_twitter_icon"), false);
		twitter.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_share_on_twitter_title")));
		twitter.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_share_on_twitter_description")));
		if (!ValvobexPreferences.instance.applicationData.enableShareTwitter) {
			twitter.setVisibility(View.GONE);
		}

		talkToUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ValvobexFeedbackRootActivity.this, ValvobexFeedbackActivity.class);
				ValvobexFeedbackRootActivity.this.startActivityForResult(intent, 101);
			}
		});

		rateUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The view event is logged before the store intent is built, so it is recorded on
				// every tap.
				ValvobexEventLogger.instance.addFeatureViewedEvent("rateus");
				Uri uri;
				// Builds set for the AMAZON store open the Amazon app store web page for this
				// package name; any other store setting uses the market: scheme, with the package
				// name as the id.
				if (ValvobexPreferences.instance.builtForStore == Valvobex.ValvobexBuiltForStore.AMAZON) {
					uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android/" + getPackageName());
				} else {
					uri = Uri.parse("market://details?id=" + getPackageName());
				}

				Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(gotoMarket);
			}
		});

		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValvobexTwitterAgent.instance.share(ValvobexFeedbackRootActivity.this);
				// Logged right after share is called, with the fixed value unknown, whatever the
				// share's outcome.
				ValvobexEventLogger.instance.addEvent("feedback-shared", "unknown");
			}
		});
	}

	/**
	 * When not connected, the row gets a connect button tagged facebook and no click listener is
	 * set here. Once connected, the connect button is cleared with null and a tap shares through
	 * the Facebook agent, so calling this again after the connection state changes moves the row
	 * between the two states.
	 */
	private void setFacebookButton(ValvobexListItem facebook) {
			if (!ValvobexPreferences.isConnectedToFacebook()) {
				facebook.setConnectButton(ValvobexFeedbackRootActivity.this, "facebook");
			} else {
				facebook.setConnectButton(ValvobexFeedbackRootActivity.this, null);
				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ValvobexFacebookAgent.instance.share(ValvobexFeedbackRootActivity.this);
					}
				});
			}
	}

	@Override
	public void closeButtonClicked() {
	}

	@Override
	public void gotApplicationData() {
	}

	@Override
	public void gotUserData(boolean succeeded) {
		// The succeeded flag is not read, so the Facebook row is rebuilt after every user-data
		// callback. The row is looked up again by id because no field keeps a reference to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ValvobexListItem facebook = (ValvobexListItem) findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRootFacebook"));
				setFacebookButton(facebook);
			}
		});
	}

	@Override
	public void userCreated() {
	}

	@Override
	public void userScoreCoinsUpdated() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the controller from calling this activity's observer methods once it is destroyed.
		ValvobexController.unregisterObserver(this);
	}
}

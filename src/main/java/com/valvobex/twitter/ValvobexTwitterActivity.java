/*
 * Runs the Twitter OAuth sign-in in a WebView and reports the outcome through the activity result.
 * onCreate first cancels any earlier authorization when relogin is requested. If the agent already
 * authenticates, it finishes at once, fetching the user on a background thread first if none is
 * cached. Otherwise it fetches a request token off the UI thread and then loads that token's
 * authentication URL. The WebView client catches the callback URL and hands its oauth_verifier and
 * the same request token to the agent on a worker thread, so reqToken must be set before
 * launchLoginWebView or saveUserDetails run.
 */
package com.valvobex.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexLogger;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class ValvobexTwitterActivity extends Activity {

	/**
	 * URLs starting with this prefix are intercepted rather than loaded, so it must equal the
	 * value the request token was created with.
	 */
	private static final String CALLBACK_URL = "valvobex:///";

	private RequestToken	reqToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ValvobexController.init(this, false, null);

		// Defaults to true when the extra is absent; it is passed on to the agent when the
		// verified details are saved.
		replaceDetails = getIntent().getBooleanExtra("replaceDetails", true);
		boolean relogin = getIntent().getBooleanExtra("relogin", false);
		if (relogin)
			ValvobexTwitterAgent.instance.cancelAuth();

		// If we're already authenticated, just return
		if (ValvobexTwitterAgent.instance.authenticate()) {
			setContentView(ValvobexResources.getResourceId("layout/valvobex_please_wait"));
			if (ValvobexTwitterAgent.instance.getUser() == null) {
				// The network lookup stays off the UI thread, and doFinish is posted back to it
				// afterwards.
				new Thread(new Runnable() {
					public void run() {
						ValvobexTwitterAgent.instance.doGetUser();
						runOnUiThread(new Runnable() {
							public void run() {
								doFinish();
							}
						});
					}
				}).start();
			} else
				doFinish();
		} else { // else, we launch the twitter login page
			setContentView(ValvobexResources.getResourceId("layout/valvobex_twitter"));

			new Thread(new Runnable() {
				public void run() {
					try {
						reqToken = ValvobexTwitterAgent.instance.getRequestToken(CALLBACK_URL);
						runOnUiThread(new Runnable() {
							public void run() {
								launchLoginWebView();
							}
						});
					} catch (TwitterException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ValvobexTwitterActivity.this, "Twitter Login error, try again later", Toast.LENGTH_SHORT).show();
							}
						});
						ValvobexLogger
								.e("Valvobex Twitter error: Did you configure the Callback URL in your Twitter app settings page (dev.twitter.com)");
					}

				}
			}).start();
		}
	}

	private boolean	replaceDetails;

	private void launchLoginWebView() {
		final WebView webView = (WebView) findViewById(ValvobexResources.getResourceId("id/valvobexTwitterWebView"));

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith(CALLBACK_URL)) {
					Uri u = Uri.parse(url);
					final String oauthVerifier = u.getQueryParameter("oauth_verifier");

					// A callback carrying no verifier ends the activity as cancelled.
					if (oauthVerifier == null) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else
						new Thread(new Runnable() {
							public void run() {
								saveUserDetails(oauthVerifier);
							}
						}).start();

					// Returning true stops the WebView from trying to load the custom-scheme
					// callback itself.
					return true;
				}

				return false;
			}

		});

		webView.loadUrl(reqToken.getAuthenticationURL());

	}

	private void doFinish() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void saveUserDetails(String oauthVerifier) {
		try {
			ValvobexTwitterAgent.instance.saveUserDetails(replaceDetails, oauthVerifier, reqToken);
			doFinish();
		} catch (TwitterException e) {
			// A failed save reports cancellation instead of success.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

	}

}

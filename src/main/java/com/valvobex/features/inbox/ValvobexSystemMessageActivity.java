/*
 * Shows one message passed in the launching intent under the "message" extra. The title bar shows
 * the message's name, and the body appears either as plain text or in a web view, depending on its
 * content type. The title bar's right button opens a chat with the "_OWNER" identifier for the
 * current app id. All setup happens in onCreate, and every view is looked up by resource name
 * through ValvobexResources.
 */
package com.valvobex.features.inbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexMessage;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexSystemMessageActivity extends ValvobexFeatureActivity {
	/**
	 * Set once in onCreate from the intent extra, then read by the title logic and the content
	 * branches.
	 */
	private ValvobexMessage message;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(ValvobexResources.getResourceId("layout/valvobex_system_message"));
		
		message = (ValvobexMessage)getIntent().getSerializableExtra("message");
		
		ValvobexTitleBar titleBar = initTitleBar();
		// Falls back to the message text when the name is null or empty; for example, name "" with
		// message "Welcome" gives the title "Welcome".
		String messageName = message.messageName;
		if (messageName == null || messageName.equals("")) {
			messageName = message.message;
		}
		
		titleBar.setTitle(messageName);
		
		ImageView titleIcon = (ImageView)titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));
		titleIcon.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_new_message_icon"));
		
		View rightButton = findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens a chat with the app owner
				Intent intent = new Intent(ValvobexSystemMessageActivity.this, ValvobexChatActivity.class);
				intent.putExtra("user", new ValvobexUserIdentifier(ValvobexPreferences.appId, "_OWNER"));
				
				// Launched for a result with request code 101.
				startActivityForResult(intent, 101);
			}
		});
		
		// Marks this message as viewed in the shared user info before the content is shown.
		ValvobexPreferences.instance.userInfo.setChatViewed(message);
		
		// The content type decides which view is visible; any type other than the three matched
		// strings leaves both views as the layout declared them.
		if (message.contentType.equals("text/plain")) {
			findViewById(ValvobexResources.getResourceId("id/valvobexSystemWebLayout")).setVisibility(View.GONE);
			findViewById(ValvobexResources.getResourceId("id/valvobexSystemMessage")).setVisibility(View.VISIBLE);
			
			// Falls back to the message text only when extraData is null, so an empty extraData
			// shows empty text.
			String messageText = message.extraData;
			if (messageText == null) {
				messageText = message.message;
			}
			
			TextView systemMessage = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexSystemMessage"));
			systemMessage.setText(messageText);
		}
		else if (message.contentType.equals("text/html") || 
				message.contentType.equals("text/link")) {
			findViewById(ValvobexResources.getResourceId("id/valvobexSystemWebLayout")).setVisibility(View.VISIBLE);
			findViewById(ValvobexResources.getResourceId("id/valvobexSystemMessage")).setVisibility(View.GONE);

			WebView webView = (WebView)findViewById(ValvobexResources.getResourceId("id/valvobexSystemWebView"));

			// A fully transparent background lets the layout behind the web view show through.
			webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			// Guarded because setLayerType exists only from API 11 (Honeycomb).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			
			// The progress bar is shown when each page starts loading and hidden when it finishes.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
					ValvobexDisplayUtils.setProgressBar(ValvobexSystemMessageActivity.this, true);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					ValvobexDisplayUtils.setProgressBar(ValvobexSystemMessageActivity.this, false);
				}

				// Every link loads inside this same web view; returning true marks the URL as
				// handled here.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			
			// For text/html, extraData is the markup itself, loaded with no base URL; for
			// text/link, it is a URL that is loaded directly.
			if (message.contentType.equals("text/html")) {
				webView.loadDataWithBaseURL(null, message.extraData, "text/html", "UTF-8", null);
			}
			else {
				webView.loadUrl(message.extraData);
			}
		}
	}
}

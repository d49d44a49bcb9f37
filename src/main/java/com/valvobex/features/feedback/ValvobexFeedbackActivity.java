/*
 * Shows a feedback form where the user picks one of three categories, types a message and, for
 * general feedback, gives a star rating. Each category handler first resets all three tabs through
 * unhighlightAll, then highlights its own tab and stores a numeric message type. The Done button
 * sends the text, rating and type through ValvobexProtocolWrapper and shows a progress bar. When
 * the wrapper reports completion, a dimmed dialog thanks the user; a 5-star rating also offers a
 * link to the app store. Closing that dialog, or returning from the store, finishes the activity
 * with RESULT_OK.
 */
package com.valvobex.features.feedback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

public class ValvobexFeedbackActivity extends ValvobexFeatureActivity {

	/**
	 * Category code passed to sendMessage: 4 for feedback, 2 for bug report, 1 for feature
	 * request. onCreate calls setSendFeedback, so it starts at 4.
	 */
	private int messageType;
	/**
	 * Set by the send-completion callback before it switches to the UI thread. onBackPressed reads
	 * it to skip the discard confirmation once the message has gone.
	 */
	protected boolean messageSent;
	/**
	 * Kept in a field so the image-fetch callback can load into the same view again.
	 */
	private ImageView userImage;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_feedback"));

		// Requests the soft keyboard to be shown whenever this window takes focus, so typing can
		// start straight away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedback")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setSendFeedback();				
			}
		});

		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBug")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setReportBug();
			}
		});
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequest")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setFeatureRequest();
			}
		});

		// The user row is hidden when there is no user or the photo URL is null or empty.
		// INVISIBLE still reserves its space in the layout, and the name and image below are
		// filled in either way.
		if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.photoUrl == null || ValvobexPreferences.instance.user.photoUrl.equals("")) {
			findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackUserLayout")).setVisibility(View.INVISIBLE);
		} 

		userImage = (ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackUserImage"));
		// When the listener reports a fetched image, the same call is repeated on the UI thread
		// with a null listener, so the second load starts no further callback.
		ValvobexDisplayUtils.getUserImage(null, userImage, new ValvobexImageRepositoryListener() {

			@Override
			public void onImageFetched() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ValvobexDisplayUtils.getUserImage(null, userImage, null);
					}
				});
			}
		});
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackUserName"))).setText(ValvobexDisplayUtils.getDisplayName(null));

		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackUserDetails"))).setText("Android " + Build.VERSION.RELEASE);

		findViewById(ValvobexResources.getResourceId("id/valvobexDone")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				sendFeedback();
			}
		});

		// Selects the feedback tab by default; this must come after setContentView because it
		// looks up the tab views.
		setSendFeedback();
		ValvobexDisplayUtils.setProgressBar(this, false);
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	protected void sendFeedback() {
		// The rating is read whatever the category, even when the rate-us row is hidden. It is
		// final so the completion callback sees the value from send time.
		final int rating = ((ValvobexRateUsView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRateUs"))).getRating();
		final String message = ((EditText)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackEditText"))).getText().toString();

		// An empty message returns silently: nothing is sent and no progress bar is shown.
		if (message == null || message.equals("")) {
			return;
		}

		ValvobexUserIdentifier user = new ValvobexUserIdentifier();
		user.appId = ValvobexPreferences.appId;
		// The message is addressed to the fixed id "_OWNER" under the app id from preferences.
		user.userId = "_OWNER";
		ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onDone() {
				messageSent = true;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If the activity is already closing when the reply arrives, no dialog is
						// attached to its window.
						if (isFinishing()) {
							return;
						}
						ValvobexDisplayUtils.setProgressBar(ValvobexFeedbackActivity.this, false);
						final Dialog dialog = new Dialog(ValvobexFeedbackActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
						// With FLAG_DIM_BEHIND, a dimAmount of 0.6 darkens the activity behind the
						// dialog to 60 percent.
						lp.dimAmount=(float) 0.6;
						dialog.getWindow().setAttributes(lp);
						dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						dialog.setContentView(ValvobexResources.getResourceId("layout/valvobex_feedback_dialog"));
						// Only a rating of exactly 5 shows the thank-you text and the rate-us
						// button. Any other rating, for example 4, hides both, leaving only the
						// close button.
						if (rating == 5) {
							String message5Stars = getString(ValvobexResources.getResourceId("string/valvobex_text_post_feedback_popup_message_5stars"));
							((TextView)dialog.findViewById(ValvobexResources.getResourceId("id/valvobexMessage"))).setText(message5Stars);
							dialog.findViewById(ValvobexResources.getResourceId("id/valvobexRateUsButton")).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									ValvobexEventLogger.instance.addFeatureViewedEvent("rateus");
									Uri uri;
									if (ValvobexPreferences.instance.builtForStore == Valvobex.ValvobexBuiltForStore.AMAZON) {
										uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android/" + getPackageName()); 
									} else {
										uri = Uri.parse("market://details?id=" + getPackageName());
									}
									Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri); 
									// Request code 101; onActivityResult ignores it and finishes
									// on any return.
									startActivityForResult(goToMarket, 101);
								}
							});
							// In the 5-star case the close button is relabelled with the "later"
							// text.
							String laterText = ValvobexFeedbackActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_rate_us_later_button"));
							((Button)dialog.findViewById(ValvobexResources.getResourceId("id/valvobexClose"))).setText(laterText);
						} else {
							((TextView)dialog.findViewById(ValvobexResources.getResourceId("id/valvobexMessage"))).setVisibility(View.GONE);
							dialog.findViewById(ValvobexResources.getResourceId("id/valvobexRateUsButton")).setVisibility(View.GONE);
						}
						dialog.findViewById(ValvobexResources.getResourceId("id/valvobexClose")).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Calling finish does not stop the rest of this handler, so
								// dismiss still runs and the dialog is closed before its window
								// goes away.
								setResult(RESULT_OK);
								finish();
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			}
		});
		// The progress bar stays up until onDone hides it.
		wrapper.sendMessage(user, message, messageType, rating, null);
		ValvobexDisplayUtils.setProgressBar(this, true);
	}

	/**
	 * Puts all three tabs in their normal state: arrows gone, normal icons and the disabled text
	 * colour. Each set method calls this first, so exactly one tab ends up highlighted.
	 */
	private void unhighlightAll() {
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackArrow")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugArrow")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestArrow")).setVisibility(View.GONE);
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_message_icon_normal"));
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_bug_icon_normal"));
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_idea_icon_normal"));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/disabled")));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/disabled")));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/disabled")));
	}

	@Override
	public void onBackPressed() {
		// Back leaves at once if the message was sent or the text box is empty; otherwise the user
		// must confirm discarding the text.
		if (messageSent) {
			super.onBackPressed();
		} else {
			String message = ((EditText)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackEditText"))).getText().toString();
			if (message == null || message.equals("")) {
				super.onBackPressed();
			} else {
				ValvobexDisplayUtils.displayYesNoDialog(this, 
					getString(ValvobexResources.getResourceId("string/valvobex_text_feedback_cancel_title")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_feedback_cancel_message")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")), 
					getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")), 
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// Calls the superclass method directly; calling onBackPressed here
								// would run this override and open the confirmation again.
								ValvobexFeedbackActivity.super.onBackPressed();
								break;
							// Cancel keeps the form open with its text.
							case DialogInterface.BUTTON_NEGATIVE:
	
								break;
							}
						}
					});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity closes this screen with RESULT_OK; here that is the store view
		// launched from the rate-us button.
		setResult(RESULT_OK);
		finish();
	}

	private void setSendFeedback() {
		unhighlightAll();
		// feedback message type
		setMessageType(4);
		// Only the feedback category shows the rating row; the bug and feature handlers hide it.
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRateUsLayout")).setVisibility(View.VISIBLE);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackArrow")).setVisibility(View.VISIBLE);
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_message_icon_pressed"));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackSendFeedbackText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/enabled")));
	}

	private void setReportBug() {
		unhighlightAll();
		// bug report message type
		setMessageType(2);
		// The rating widget is hidden, not reset, so sendFeedback still sends whatever value it
		// holds.
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRateUsLayout")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugArrow")).setVisibility(View.VISIBLE);
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_bug_icon_pressed"));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackReportBugText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/enabled")));
	}

	private void setFeatureRequest() {
		unhighlightAll();
		// feature request message type
		setMessageType(1);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackRateUsLayout")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestArrow")).setVisibility(View.VISIBLE);
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_feedback_idea_icon_pressed"));
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexFeedbackFeatureRequestText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/enabled")));
	}

}

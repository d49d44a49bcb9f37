/*
 * Lets the user request a password reset by email. The title bar's done button is relabelled as a
 * send button. Pressing it hides the keyboard, reads the email field and calls forgotPassword
 * through a ValvobexProtocolWrapper. When the listener's onDone fires, a dialog on the UI thread
 * shows the confirmation text with the email filled in, and its OK button closes the activity.
 */
package com.valvobex.features.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexForgotPasswordActivity extends ValvobexFeatureActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(ValvobexResources.getResourceId("layout/valvobex_forgot_password"));

        // Keeps the keyboard up on entry so the email can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        initTitleBar(null, this.getString(ValvobexResources.getResourceId("string/valvobex_text_forgot_password")));

        Button doneButton = (Button)findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone"));
        doneButton.setText(this.getString(ValvobexResources.getResourceId("string/valvobex_text_send_button")));
        doneButton.setVisibility(View.VISIBLE);
        
        doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The field is looked up on each click rather than cached, so the text is read at
				// the moment of sending.
				EditText emailEditText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexEmail"));
				
				// User clicked - hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

				// Final because the anonymous listener and the dialog text below capture it.
				final String email = emailEditText.getText().toString();  
				
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					
					@Override
					public void onDone() {

			            // onDone may run off the UI thread, and the dialog has to be shown on it.
			            runOnUiThread(new Runnable() {
			    			
			    			@Override
			    			public void run() {
			    		        ValvobexDisplayUtils.displayYesNoDialog(ValvobexForgotPasswordActivity.this, 
			    		        										   ValvobexForgotPasswordActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_forgot_password")),
			    		        										   String.format(ValvobexForgotPasswordActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_forgot_password_popup_text")), email),
			    		        										   null,
			    		        										   ValvobexForgotPasswordActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_ok")),
			    		        										   new DialogInterface.OnClickListener() {

			    		    		        								public void onClick(DialogInterface dialog, int which) {
			    		    		        									// The screen closes only after the user has
			    		    		        									// acknowledged the confirmation.
			    		    		        									finish();
			    		    		        								}});
			    				
			    			}
			    		});
					}
				}).forgotPassword(email);
			}
		});
	}
}

/*
 * Lets the user enter a new password on a screen built from the forgot-password layout and submit
 * it from the title bar. Tapping the done button hides the keyboard, ignores an empty field,
 * passes the text through ValvobexUtils.getMd5 and sends the result with
 * ValvobexProtocolWrapper.changePassword. The activity closes only when the listener's onDone
 * callback runs.
 */
package com.valvobex.features.profile;

import android.content.Context;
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
import com.valvobex.utils.ValvobexUtils;

public class ValvobexChangePasswordActivity extends ValvobexFeatureActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The forgot-password layout is reused, so its email field serves as the password input
		// below.
		setContentView(ValvobexResources.getResourceId("layout/valvobex_forgot_password"));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        initTitleBar(null, this.getString(ValvobexResources.getResourceId("string/valvobex_text_change_password")));        
        
        EditText passwordEditText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexEmail"));
        passwordEditText.setHint(this.getString(ValvobexResources.getResourceId("string/valvobex_text_password")));
        
        Button doneButton = (Button)findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone"));
        doneButton.setText(this.getString(ValvobexResources.getResourceId("string/valvobex_text_update")));
        doneButton.setVisibility(View.VISIBLE);
        
        doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				EditText passwordEditText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexEmail"));
				
				// User clicked - hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

				String password = passwordEditText.getText().toString();  
				// An empty entry returns without sending anything and leaves the screen open, with
				// the keyboard already hidden.
				if (password.length() == 0) {
					return;
				}
				// Only the getMd5 result, not the typed text, is passed to changePassword.
				password = ValvobexUtils.getMd5(password);				
				
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					
					@Override
					public void onDone() {
						// Closing waits for the request to report completion; if onDone is never
						// called, the screen stays open.
						finish();
					}
				}).changePassword(password);
			
			}});

	}
}

/*
 * Shows the email and password login screen. The title bar's done button becomes the login button.
 * On click it hides the keyboard and rejects empty fields with a dialog; otherwise it passes the
 * email and the getMd5 form of the password to ValvobexSignUpUtils.login. On success it sets
 * RESULT_OK and finishes, which is the signal a caller that started it for a result uses to close
 * as well. Errors show either an unknown-user dialog or a generic error toast on the UI thread. A
 * separate link opens ValvobexForgotPasswordActivity.
 */
package com.valvobex.features.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexSignUpUtils;
import com.valvobex.utils.ValvobexUtils;

public class ValvobexLoginActivity extends ValvobexFeatureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ValvobexResources.getResourceId("layout/valvobex_login"));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		initTitleBar();

		findViewById(ValvobexResources.getResourceId("id/valvobexForgotPassword")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ValvobexLoginActivity.this, ValvobexForgotPasswordActivity.class);
				// Request code 102 matches the other login screens; this activity has no
				// onActivityResult, so the result is not acted on here.
				startActivityForResult(intent, 102);
			}
		});

		Button doneButton = (Button)findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone"));
		doneButton.setText(this.getString(ValvobexResources.getResourceId("string/valvobex_text_login")));
		doneButton.setVisibility(View.VISIBLE);

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText emailEditText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexEmail"));
				EditText passwordEditText = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexPassword"));

				// User clicked - hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

				String email = emailEditText.getText().toString();  
				String password = passwordEditText.getText().toString();  

				// Only empty strings are rejected; whitespace-only input still goes to login.
				if(email.equals("") || password.equals("")) {

					ValvobexDisplayUtils.displayYesNoDialog(ValvobexLoginActivity.this, 
							ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_login_error")),
							ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_all_values_are_mandatory")),
							null,
							ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_ok")),
							null);

				} else {
					// Only the getMd5 result of the password is passed to login, never the typed
					// text.
					password = ValvobexUtils.getMd5(password);				

					ValvobexSignUpUtils.login(email, password, new ValvobexSignUpListener() {

						@Override
						public void onSuccess(String userId) {
							// RESULT_OK is what makes ValvobexLoginRootActivity finish as well.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError(String errorCode) {
							// The null check sends a missing error code to the generic toast, the
							// same as any code other than USER_NOT_FOUND.
							if(errorCode != null && errorCode.equals("USER_NOT_FOUND")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ValvobexDisplayUtils.displayYesNoDialog(ValvobexLoginActivity.this, 
												ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_login_error")),
												ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_unknown_user")),
												null,
												ValvobexLoginActivity.this.getString(ValvobexResources.getResourceId("string/valvobex_text_ok")),
												null);

									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ValvobexDisplayUtils.displayInternalErrorToast(ValvobexLoginActivity.this);
									}
								});
							}
						}
					});
				}
			}
		});

	}
}

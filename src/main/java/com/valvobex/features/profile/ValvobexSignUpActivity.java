/*
 * Email sign-up screen. Done checks that email, password and name are filled in and that the email
 * is valid, then passes the password through ValvobexUtils.getMd5 and calls
 * ValvobexSignUpUtils.signUp. Tapping the image opens a picker; the file name it returns is kept
 * in fileName. When the picker answers in onActivityResult, the photo is loaded, uploaded and its
 * URL kept in photoUrl for the sign-up call.
 */
package com.valvobex.features.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageUtils;
import com.valvobex.utils.ValvobexSignUpUtils;
import com.valvobex.utils.ValvobexUtils;

/**
 * Sign up with email, password, name and an optional picture.
 */
public class ValvobexSignUpActivity extends ValvobexFeatureActivity {

    /**
     * Stays null until an upload succeeds. Signing up before that, or without a picture, sends
     * null.
     */
    protected String photoUrl;
    /**
     * Returned by openImageIntent and handed back to getPhotoFromIntent when the picker answers.
     */
    protected String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_sign_up"));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        initTitleBar(null, getString(ValvobexResources.getResourceId("string/valvobex_text_sign_up")));

        findViewById(ValvobexResources.getResourceId("id/valvobexImage")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Let the user choose a profile image
                fileName = ValvobexImageUtils.openImageIntent(ValvobexSignUpActivity.this);
            }
        });

        // The title bar's done button is labelled and shown here; it is the only trigger for
        // signUp.
        Button doneButton = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone"));
        doneButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_done_button")));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        EditText emailEditText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexEmail"));
        EditText passwordEditText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexPassword"));
        EditText nameEditText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexUserName"));

        // User clicked - hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the email field's window token, which belongs to the same window as the other
        // fields.
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

        // Email and name are trimmed but the password is not, so spaces in a password count. A
        // name of only spaces becomes "" and fails the check below.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String name = nameEditText.getText().toString().trim();

        if (email.equals("") || password.equals("") || name.equals("")) {
            displayError(getString(ValvobexResources.getResourceId("string/valvobex_text_all_values_are_mandatory")));
            return;
        }
        // Runs only after the empty check, so an empty email gets the mandatory-values message
        // instead.
        if (!ValvobexSignUpUtils.isValidEmail(email)) {
            displayError(getString(ValvobexResources.getResourceId("string/valvobex_text_email_must_be_valid")));
            return;
        }

        // Cleared only on error; on success the screen finishes with RESULT_OK.
        ValvobexDisplayUtils.setProgressBar(this, true);
        ValvobexSignUpUtils.signUp(email, ValvobexUtils.getMd5(password), name, photoUrl, new ValvobexSignUpListener() {
            @Override
            public void onSuccess(String userId) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(final String errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexSignUpActivity.this, false);
                        // Only USER_ALREADY_SIGNED_UP gets its own message, the email-taken
                        // dialog; every other error code gets the generic toast.
                        if ("USER_ALREADY_SIGNED_UP".equals(errorCode)) {
                            displayError(getString(ValvobexResources.getResourceId("string/valvobex_text_email_already_taken")));
                        } else {
                            ValvobexDisplayUtils.displayInternalErrorToast(ValvobexSignUpActivity.this);
                        }
                    }
                });
            }
        });
    }

    private void displayError(String message) {
        // Passes null for the yes label and the listener, with the OK string as the second button
        // label.
        ValvobexDisplayUtils.displayYesNoDialog(this,
                getString(ValvobexResources.getResourceId("string/valvobex_text_sign_up_error")),
                message,
                null,
                getString(ValvobexResources.getResourceId("string/valvobex_text_ok")),
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 104 with RESULT_OK is handled; a cancelled pick changes nothing.
        if (resultCode == RESULT_OK && requestCode == 104) {
            final Bitmap imageBitmap = ValvobexImageUtils.getPhotoFromIntent(this, data,
                    ValvobexImageUtils.ResizeMode.PROFILE, fileName);
            // If no bitmap could be read, nothing is uploaded and photoUrl keeps its earlier
            // value.
            if (imageBitmap != null) {
                // A progress view local to the picture shows during the upload, separate from the
                // screen's progress bar.
                findViewById(ValvobexResources.getResourceId("id/scringoProgress2")).setVisibility(View.VISIBLE);
                ValvobexSignUpUtils.uploadPhoto(imageBitmap, new ValvobexEventListener() {
                    @Override
                    public void gotUrl(String url) {
                        // Set before the UI update, so a sign-up started from now on sends this
                        // URL.
                        photoUrl = url;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ImageView imageView = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
                                imageView.setPadding(0, 0, 0, 0);
                                // Add rounded corners to the image
                                imageView.setImageBitmap(ValvobexImageUtils.getRoundedCornerBitmap(imageBitmap, 5));
                                // The progress view is hidden only after the rounded image has
                                // been set.
                                findViewById(ValvobexResources.getResourceId("id/scringoProgress2")).setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // On upload failure photoUrl keeps its earlier value and the old image
                        // stays shown.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(ValvobexResources.getResourceId("id/scringoProgress2")).setVisibility(View.GONE);
                                ValvobexDisplayUtils.displayInternalErrorToast(ValvobexSignUpActivity.this);
                            }
                        });
                    }
                });
            }
        }
    }
}

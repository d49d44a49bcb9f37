/*
 * Edits the signed-in user's bio, stored as customString1 on the user held in ValvobexPreferences.
 * The field is loaded from that stored user, capped at 140 characters and paired with a live count
 * of the characters left. On Done it is sent to the server only if it differs from the stored
 * value. On success the stored user is updated, written and announced to observers, and the screen
 * closes. On failure the screen stays open with a toast.
 */
package com.valvobex.features.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * Edits the bio of the signed in user (customString1).
 */
public class ValvobexProfileEditBio extends ValvobexFeatureActivity {

    /**
     * One constant drives both the input length filter and the remaining-characters counter, so
     * typing cannot push the counter below zero.
     */
    private static final int MAX_BIO_LENGTH = 140;

    private EditText bioEditText;
    private TextView bioChars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_edit_bio"));

        // Opens with the keyboard showing, since typing is the only thing to do here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        initTitleBar(null, getString(ValvobexResources.getResourceId("string/valvobex_text_edit_bio_title")));

        bioChars = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexBioChars"));
        bioEditText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexBioEditText"));
        bioEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_BIO_LENGTH)});
        bioEditText.setHint(getString(ValvobexResources.getResourceId("string/valvobex_text_bio_text")));
        bioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including the initial setText below, because the
                // watcher is added first.
                updateChars();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // This needs a signed-in user in ValvobexPreferences; a null stored bio is shown as an
        // empty field.
        String bio = ValvobexPreferences.instance.user.customString1;
        bioEditText.setText(bio == null ? "" : bio);
        // For example, a stored bio of 40 characters shows 100 here.
        updateChars();

        findViewById(ValvobexResources.getResourceId("id/valvobexDone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before saving, so it does not stay over the progress bar.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(bioEditText.getWindowToken(), 0);
                save();
            }
        });
    }

    private void updateChars() {
        bioChars.setText("" + (MAX_BIO_LENGTH - bioEditText.getText().length()));
    }

    private void save() {
        final String bio = bioEditText.getText().toString();
        String oldBio = ValvobexPreferences.instance.user.customString1;
        // A null stored bio counts as "", so leaving an empty bio empty closes the screen without
        // a request.
        if (bio.equals(oldBio == null ? "" : oldBio)) {
            // Nothing changed, nothing to save
            finish();
            return;
        }

        // A fresh ValvobexUser is sent that carries only the new bio in customString1.
        ValvobexUser user = new ValvobexUser();
        user.customString1 = bio;
        ValvobexDisplayUtils.setProgressBar(this, true);
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void onDone() {
                // The local copy changes only after the server accepts, so a failed save leaves
                // the preferences unchanged.
                ValvobexPreferences.instance.user.customString1 = bio;
                ValvobexPreferences.instance.write();
                ValvobexController.notifyUserObservers(false);
                // The progress bar is not cleared on success because the screen closes.
                finish();
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is cleared and the text is kept, so the user can try
                        // Done again.
                        ValvobexDisplayUtils.setProgressBar(ValvobexProfileEditBio.this, false);
                        ValvobexDisplayUtils.displayInternalErrorToast(ValvobexProfileEditBio.this);
                    }
                });
            }
        }).setUserData(user);
    }
}

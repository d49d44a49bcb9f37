/*
 * Lets a signed-in user edit the display name and profile photo, connect Facebook or Twitter, sign
 * out of each account type, and open the password change screen. onCreate wires the handlers and
 * calls updateData, which fills the name field and the photo and shows either a signed-in or a
 * connect panel per network from the stored preferences. The activity registers as a controller
 * observer from onCreate until onDestroy, so gotUserData reruns updateData and closes the screen
 * once no account is left. A picked photo is uploaded first, and the URL it returns is kept in
 * photoUrl. Done saves that URL and the name, and onBackPressed asks for confirmation when either
 * differs.
 */
package com.valvobex.features.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexImageUtils;
import com.valvobex.utils.ValvobexSignUpUtils;

public class ValvobexSignUpSettingsActivity extends ValvobexFeatureActivity implements ValvobexControllerObserver {

    /**
     * Stays null until a photo upload reports its URL; a non-empty value is what marks the photo
     * as changed for Done and for back.
     */
    protected String photoUrl;
    /**
     * Holds the value returned by openImageIntent so onActivityResult can hand it to
     * getPhotoFromIntent when the picked image comes back.
     */
    protected String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_sign_up_settings"));
        // Registration is paired with unregisterObserver in onDestroy, so gotUserData can reach
        // this activity only while it exists.
        ValvobexController.registerObserver(this);

        initTitleBar(null, getString(ValvobexResources.getResourceId("string/valvobex_text_settings")));

        findViewById(ValvobexResources.getResourceId("id/valvobexImage")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Let the user choose a profile image
                        fileName = ValvobexImageUtils.openImageIntent(ValvobexSignUpSettingsActivity.this);

                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone")).setVisibility(View.VISIBLE);

        // Setup title bar
        findViewById(ValvobexResources.getResourceId("id/valvobexTitleDone")).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        EditText nameEditText = (EditText) findViewById(ValvobexResources
                                .getResourceId("id/valvobexUserName"));

                        // Closes the keyboard before the dialog appears or the screen finishes, so
                        // it does not stay open over the next view.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);

                        String fullName = nameEditText.getText().toString();
                        // An empty name is refused with a dialog that has only an OK button and no
                        // listener. Nothing is saved and the user stays on the screen.
                        if (fullName.equals("")) {
                            ValvobexDisplayUtils.displayYesNoDialog(ValvobexSignUpSettingsActivity.this,
                                    getString(ValvobexResources
                                            .getResourceId("string/valvobex_text_settings")),
                                    getString(ValvobexResources
                                            .getResourceId("string/valvobex_text_all_values_are_mandatory")),
                                    null,
                                    getString(ValvobexResources
                                            .getResourceId("string/valvobex_text_ok")), null);
                            return;
                        }

                        // When the name matches the current display name and no photo was
                        // uploaded, the screen closes without any request to the server.
                        if (fullName.equals(ValvobexDisplayUtils
                                .getFullDisplayName(ValvobexPreferences.instance.user))
                                && (photoUrl == null || photoUrl.equals(""))) {
                            // Nothing changed, nothing to save
                            finish();
                            return;
                        }

                        // The full entered name goes into firstName and lastName is cleared, so
                        // the name is not split into parts.
                        ValvobexUser user = new ValvobexUser();
                        user.firstName = fullName;
                        user.lastName = "";

                        // Preferences are changed and written before the server call. The cached
                        // user object is only updated in onDone, after the request completes.
                        ValvobexPreferences.instance.userInfo.emailDisplayName = fullName;

                        if (photoUrl != null && !photoUrl.equals("")) {
                            user.photoUrl = photoUrl;
                            ValvobexPreferences.instance.userInfo.emailPhotoUrl = photoUrl;
                        }
                        ValvobexPreferences.instance.write();

                        // onDone copies the name from userInfo.emailDisplayName rather than from
                        // fullName, so the value written above is the one applied to the cached
                        // user, followed by observer notification and finishing.
                        new ValvobexProtocolWrapper(new ValvobexEventListener() {
                            @Override
                            public void onDone() {
                                ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
                                ValvobexPreferences.instance.user.lastName = "";
                                if (photoUrl != null && !photoUrl.equals("")) {
                                    ValvobexPreferences.instance.user.photoUrl = photoUrl;
                                }
                                ValvobexController.notifyUserObservers(false);
                                finish();
                            }
                        }).setUserData(user);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Connect goes through the bridge with action "connect" and request 102.
                        // onActivityResult ignores 102, so the new state reaches the screen
                        // through gotUserData instead.
                        Intent intent = new Intent(ValvobexSignUpSettingsActivity.this,
                                ValvobexProfileBridge.class);
                        intent.putExtra("network", "facebook");
                        intent.putExtra("action", "connect");
                        startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ValvobexSignUpSettingsActivity.this,
                                ValvobexProfileBridge.class);
                        intent.putExtra("network", "twitter");
                        intent.putExtra("action", "connect");
                        startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSignOut"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each sign-out button passes its own code to signOut: 3 here for Twitter,
                        // 2 for Facebook and 1 for email, matching the panel that holds the
                        // button.
                        ValvobexSignUpUtils.signOut(ValvobexSignUpSettingsActivity.this, 3);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSignOut"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ValvobexSignUpUtils.signOut(ValvobexSignUpSettingsActivity.this, 2);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileEmailSignOut"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ValvobexSignUpUtils.signOut(ValvobexSignUpSettingsActivity.this, 1);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexChangePassword")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ValvobexSignUpSettingsActivity.this,
                                ValvobexChangePasswordActivity.class);
                        // Request 101 has no handling in onActivityResult, so nothing happens on
                        // this screen when the password screen returns.
                        startActivityForResult(intent, 101);

                    }
                });
        // The password option is hidden unless the user is connected by email.
        if (!ValvobexPreferences.isConnectedToEmail()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexChangePassword")).setVisibility(
                    View.GONE);
        }

        updateData();
    }

    /**
     * Update profile screen data (images, name, labels, etc.)
     * 
     * @return true, if updates were performed, false if no data to show - neither facebook,
     *         twitter nor email
     */
    private boolean updateData() {
        // The method returns true if at least one of the Facebook, Twitter or email sections is
        // set as signed. gotUserData closes the screen when it returns false.
        boolean returnValue = false;
        ((EditText) findViewById(ValvobexResources.getResourceId("id/valvobexUserName"))).setText(
                ValvobexDisplayUtils.getFullDisplayName(ValvobexPreferences.instance.user));

        final ImageView imageView = (ImageView) findViewById(ValvobexResources
                .getResourceId("id/valvobexImage"));
        // The image is drawn now, and onImageFetched posts back to the UI thread before touching
        // the view. The second call passes a null listener, so it registers no further callback.
        ValvobexDisplayUtils.getUserImage(ValvobexPreferences.instance.user, imageView,
                new ValvobexImageRepositoryListener() {
                    @Override
                    public void onImageFetched() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ValvobexDisplayUtils.getUserImage(ValvobexPreferences.instance.user, imageView,
                                        null);
                            }
                        });

                    }
                });

        // For each network exactly one of its two panels is made visible here: the signed panel
        // with the account name, or the connect panel.
        if (!ValvobexPreferences.isUserConnectedToFacebook()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSigned")).setVisibility(
                    View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect"))
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSigned")).setVisibility(
                    View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect"))
                    .setVisibility(View.GONE);
            ((TextView) findViewById(ValvobexResources
                    .getResourceId("id/valvobexPanelProfileFacebookSignedText"))).setText(ValvobexPreferences.instance.userInfo.facebookFirstName + " "
                    + ValvobexPreferences.instance.userInfo.facebookLastName);
            // The flag is set before the enabled checks below, so a network that is connected but
            // disabled still counts even after its panels are hidden.
            returnValue = true;
        }

        if (!ValvobexPreferences.isUserConnectedToTwitter()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSigned")).setVisibility(
                    View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect"))
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSigned")).setVisibility(
                    View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect"))
                    .setVisibility(View.GONE);
            ((TextView) findViewById(ValvobexResources
                    .getResourceId("id/valvobexPanelProfileTwitterSignedText"))).setText(ValvobexPreferences.instance.userInfo.twitterDisplayName);
            returnValue = true;
        }

        // Disable connect buttons in case facebook / twitter is disabled for
        // the application
        if (!ValvobexTwitterAgent.isEnabled()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSigned")).setVisibility(
                    View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect"))
                    .setVisibility(View.GONE);
        }

        if (!ValvobexFacebookAgent.isEnabled()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSigned")).setVisibility(
                    View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect"))
                    .setVisibility(View.GONE);
        }

        // Email has no connect panel: its signed panel is shown only for a non-empty email and
        // hidden otherwise.
        if (ValvobexPreferences.instance.user.email != null && !ValvobexPreferences.instance.user.email.equals("")) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileEmailSigned")).setVisibility(
                    View.VISIBLE);
            ((TextView) findViewById(ValvobexResources
                    .getResourceId("id/valvobexPanelProfileEmailSignedText"))).setText(ValvobexPreferences.instance.user.email);
            returnValue = true;
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileEmailSigned")).setVisibility(
                    View.GONE);
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 104 is handled, treated as the picked image; every
        // other result is dropped.
        if (resultCode == RESULT_OK && requestCode == 104) {
            // The image is loaded with the PROFILE resize mode using the saved fileName. A null
            // bitmap leaves the screen unchanged, with no spinner and no upload.
            final Bitmap imageBitmap = ValvobexImageUtils.getPhotoFromIntent(this, data,
                    ValvobexImageUtils.ResizeMode.PROFILE, fileName);
            if (imageBitmap != null) {

                // The spinner stays visible until gotUrl hides it, so a failed upload that never
                // calls gotUrl leaves it showing.
                findViewById(ValvobexResources.getResourceId("id/scringoProgress2")).setVisibility(
                        View.VISIBLE);
                ValvobexEventListener listener = new ValvobexEventListener() {
                    @Override
                    public void gotUrl(String url) {
                        // photoUrl is set on the callback's thread before the UI update is posted,
                        // so Done and back treat the photo as changed from this point.
                        photoUrl = url;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ImageView imageView = (ImageView) findViewById(ValvobexResources
                                        .getResourceId("id/valvobexImage"));
                                imageView.setPadding(0, 0, 0, 0);
                                // Add rounded corners to the image
                                Bitmap displayedBitmap = ValvobexImageUtils.getRoundedCornerBitmap(imageBitmap, 5);
                                imageView.setImageBitmap(displayedBitmap);
                                findViewById(ValvobexResources.getResourceId("id/scringoProgress2")).setVisibility(
                                        View.GONE);
                            }
                        });
                    }
                };
                // The upload runs through ValvobexSignUpUtils, and the result arrives only through
                // the listener's gotUrl.
                ValvobexSignUpUtils.uploadPhoto(imageBitmap, listener);
            }
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValvobexController.unregisterObserver(this);
    }

    /**
     * gotApplicationData, userCreated, userScoreCoinsUpdated and closeButtonClicked have empty
     * bodies; only gotUserData acts on this screen.
     */
    @Override
    public void gotApplicationData() {
    }

    @Override
    public void gotUserData(boolean isConnect) {
        // The callback may come from outside the UI thread, so updateData is run on it. When no
        // signed account is left, for example after the last sign-out, the screen closes.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!updateData()) {
                    finish();
                }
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
    public void closeButtonClicked() {
    }

    @Override
    public void onBackPressed() {
        EditText editText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexUserName"));
        // The screen closes without asking only when no photo was uploaded and the name field
        // still equals the current display name.
        if (photoUrl == null
                && editText.getText().toString().equals(ValvobexDisplayUtils.getFullDisplayName(ValvobexPreferences.instance.user))) {
            super.onBackPressed();
        } else {
            ValvobexDisplayUtils.displayYesNoDialog(
                    this,
                    getString(ValvobexResources
                            .getResourceId("string/valvobex_text_cancel_edit_message_title")),
                    getString(ValvobexResources
                            .getResourceId("string/valvobex_text_cancel_edit_message_description")),
                    getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")),
                    getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button leaves the screen. It calls the superclass
                            // method directly so the confirmation is not shown again, while the
                            // other button just dismisses the dialog.
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ValvobexSignUpSettingsActivity.super.onBackPressed();
                                break;
                            }
                            }
                        }
                    });
        }
    }
}

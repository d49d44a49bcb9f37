/*
 * A feature screen that adds a profile button to a title bar: it fills the title bar icon with the
 * user's picture or a person placeholder, and on click starts either the sign up screen or the
 * user's profile. The profile is started with request code 101, so when it finishes with RESULT_OK
 * the inherited onActivityResult closes this screen as well, unless a store controller claims the
 * result first; the sign up screen uses 102, which that handler does not treat as a close.
 */
package com.valvobex.features;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.valvobex.features.profile.ValvobexMyProfileActivity;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

/**
 * Feature screen whose title bar has a button leading to the user's profile.
 */
public class ValvobexProfileFeatureActivity extends ValvobexFeatureActivity {

    /**
     * Shows the user's picture in the right button of the title bar. A click
     * opens the user's profile, or the sign up screen for an anonymous user.
     */
    protected void setProfileButton(ValvobexTitleBar titleBar) {
        // Both views are looked up inside the given title bar rather than in the activity's whole
        // content view.
        View profileButton = titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
        final ImageView profileIcon = (ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));

        if (isAnonymous()) {
            profileIcon.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_person_icon"));
        } else {
            // When the picture arrives the listener may be called off the UI thread, so the second
            // lookup, with no listener, is posted to the UI thread to set the fetched image.
            ValvobexDisplayUtils.getUserImage(null, profileIcon, new ValvobexImageRepositoryListener() {
                @Override
                public void onImageFetched() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ValvobexDisplayUtils.getUserImage(null, profileIcon, null);
                        }
                    });
                }
            });
        }

        profileButton.setVisibility(View.VISIBLE);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymity is checked again at click time, so a sign in made after the button was
                // set changes where the click leads, even though the icon stays as first set.
                if (isAnonymous()) {
                    Intent intent = new Intent(ValvobexProfileFeatureActivity.this, ValvobexSignUpRootActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    Intent intent = new Intent(ValvobexProfileFeatureActivity.this, ValvobexMyProfileActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        });
    }

    /**
     * A missing user counts as anonymous, which also keeps isAnonymous from being called on null.
     */
    private boolean isAnonymous() {
        return ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous();
    }
}

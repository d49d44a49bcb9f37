/*
 * A panel view asking an anonymous user to sign in: it inflates its layout and wires its own close
 * button in the constructor, but leaves the sign in buttons without listeners until setActivity
 * gives it the activity that will start the sign in screens. Every sign in path is started with
 * request code 102 on that activity, so the result returns to that activity's onActivityResult.
 * setActivity also uses the application data to choose whether the email block or the social block
 * is shown, and setConnectMessage and disableClose adjust the message text and the close button.
 */
package com.valvobex.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.features.profile.ValvobexLoginRootActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * Asks an anonymous user to connect (Facebook, Twitter) or to sign up / log in
 * by email. It can be closed unless the screen has nothing else to show.
 */
public class ValvobexUnsignedView extends RelativeLayout {

    public ValvobexUnsignedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_unsigned"), this);

        // Closing only hides this view; nothing else is notified, and making the view visible
        // again shows it once more.
        findViewById(ValvobexResources.getResourceId("id/valvobexClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the activity that starts the sign in screens.
     */
    public void setActivity(final Activity activity) {
        // Each listener captures the given activity, so the buttons do nothing before setActivity
        // is called, and a later call replaces all four listeners.
        findViewById(ValvobexResources.getResourceId("id/valvobexConnectFacebook")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                // The Facebook and Twitter buttons start the same bridge screen and differ only in
                // the "network" extra.
                intent.putExtra("network", "facebook");
                intent.putExtra("action", "login");
                activity.startActivityForResult(intent, 102);
            }
        });

        findViewById(ValvobexResources.getResourceId("id/valvobexConnectTwitter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                intent.putExtra("network", "twitter");
                intent.putExtra("action", "login");
                activity.startActivityForResult(intent, 102);
            }
        });

        // Sign up and log in open their own root screens, with no extras.
        findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexSignUpRootActivity.class);
                activity.startActivityForResult(intent, 102);
            }
        });

        findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexLoginRootActivity.class);
                activity.startActivityForResult(intent, 102);
            }
        });

        // applicationData is read from the preferences singleton and must be non-null here;
        // afterwards exactly one of the two layouts is visible.
        if (ValvobexPreferences.instance.applicationData.emailSignUpEnabled) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginEmailLayout")).setVisibility(View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginSocialLayout")).setVisibility(View.GONE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginEmailLayout")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginSocialLayout")).setVisibility(View.VISIBLE);
        }
    }

    public void setConnectMessage(String message) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexSigninMessage"))).setText(message);
    }

    /**
     * Hides the close button.
     */
    public void disableClose() {
        // Nothing in this class makes the close button visible again once it is hidden.
        findViewById(ValvobexResources.getResourceId("id/valvobexClose")).setVisibility(View.GONE);
    }
}

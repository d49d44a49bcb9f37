/*
 * A follow button view that inflates its own layout and then switches between three looks by
 * changing the text, text style, background and selected state of its inner views: following, not
 * following, or an invite for a social network. Every setter looks its views up by resource name
 * through ValvobexResources on each call, so the setters may be called in any order after
 * construction. setFollowing and setInvite both rewrite the same text view, so the later call
 * wins, while the background that setInvite sets is left as it is by setFollowing.
 */
package com.valvobex.features;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

/**
 * Button following a user ("Follow" / "Following", optionally with the user's
 * name) or inviting a social network friend.
 */
public class ValvobexFollowButton extends RelativeLayout {

    public ValvobexFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as its root, so the ids looked up below are
        // children of the button itself.
        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_follow_button"), this);
    }

    /**
     * The activity supplies both the string and the text style; the layout's selected state is set
     * to the same flag.
     */
    public void setFollowing(Activity activity, boolean following) {
        TextView text = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexFollowText"));
        if (following) {
            text.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_following_button")));
            // The gray style marks the already-following state; the follow and invite states both
            // use the white style.
            text.setTextAppearance(activity, ValvobexResources.getResourceId("style/grayBoldShadowedText"));
        } else {
            text.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_follow_button")));
            text.setTextAppearance(activity, ValvobexResources.getResourceId("style/whiteBoldShadowedText"));
        }
        findViewById(ValvobexResources.getResourceId("id/valvobexFollowLayout")).setSelected(following);
    }

    /**
     * Shows the first name of the user to follow under the button text.
     */
    public void setUserName(String firstName) {
        TextView userName = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexFollowUserName"));
        userName.setText(firstName);
        // The name view is only ever made visible here; setInvite hides it again.
        userName.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the button into an invite button of the given social network.
     *
     * @param network "facebook" or "twitter".
     */
    public void setInvite(Activity activity, String network) {
        TextView text = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexFollowText"));
        text.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_invite_button")));
        text.setTextAppearance(activity, ValvobexResources.getResourceId("style/whiteBoldShadowedText"));
        findViewById(ValvobexResources.getResourceId("id/valvobexFollowUserName")).setVisibility(View.GONE);

        View layout = findViewById(ValvobexResources.getResourceId("id/valvobexFollowLayout"));
        // Any network other than "facebook", including an unexpected value, gets the Twitter
        // background; a null network throws a NullPointerException from equals.
        if (network.equals("facebook")) {
            layout.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_facebook_invite_button"));
        } else {
            layout.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_twitter_invite_button"));
        }
    }
}

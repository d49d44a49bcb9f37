/*
 * Carries out follow actions and profile navigation for users. onClickFollow checks that a
 * signed-in, non-anonymous user exists, sends an add or remove request through
 * ValvobexProtocolWrapper (chosen by the other user's current isFavorite flag), and disables the
 * button. The listener's onDone flips the flag, updates ValvobexFriendsController and re-enables
 * the button on the UI thread. followUsers does the same for a list without any UI, while
 * setFollowButton and openUserProfile only set a button's look or start the profile screen.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.features.ValvobexFollowButton;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;

import java.util.List;

public class ValvobexActionUtils {
	
	public interface ClickFollowListener {
		public void onDone();
	};
	
	public static void onClickFollow(final Activity activity, final ValvobexUser otherUser, final ValvobexFollowButton followButton)
	{
		if (ValvobexPreferences.instance.user!= null && !ValvobexPreferences.instance.user.isAnonymous())
        {
			ValvobexProtocolWrapper fetcher = new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void onDone() {
					// The flag is flipped, not set, so it changes once per completed request; a
					// followed user becomes false here and is then dropped from the controller's
					// following list.
					otherUser.isFavorite = !otherUser.isFavorite;
					if (otherUser.isFavorite)
					{
						ValvobexFriendsController.instance.addFollowing(otherUser);
					}
					else {
						
						ValvobexFriendsController.instance.removeFollowing(otherUser);
					}
					// Button changes are posted with runOnUiThread, which runs them at once when
					// already on the UI thread and queues them otherwise.
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							
							followButton.setEnabled(true);
							followButton.setFollowing(activity, otherUser.isFavorite);
						}
					});
				}
			});
			// The request is chosen from the flag before onDone flips it: a followed user (true)
			// gets removeFollowing, any other user gets addFollowing.
			if (otherUser.isFavorite)
			{
				fetcher.removeFollowing(otherUser);
			}
			else {
				fetcher.addFollowing(otherUser);
			}
			// The button stays disabled until onDone enables it again, which keeps it from sending
			// a second request meanwhile.
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					
					followButton.setEnabled(false);
				}
			});
        }
        else {
        	
			// Without a signed-in, non-anonymous user no request is sent and a sign-in dialog with
			// the follow message is shown instead.
			ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_follow_connect_message")));
        }
	}

	public static void setFollowButton(Context context, ValvobexUser user, Button followButton) 
    {
        // isFavorite true shows the following text, gray style and pressed state; false shows the
        // follow text, white style and unpressed state.
        if (user.isFavorite)
        {
        	followButton.setText(context.getString(ValvobexResources.getResourceId("string/valvobex_text_following_button")));
        	followButton.setTextAppearance(context, ValvobexResources.getResourceId("style/grayBoldShadowedText"));
        	followButton.setPressed(true);
        }
        else
        {
        	followButton.setText(context.getString(ValvobexResources.getResourceId("string/valvobex_text_follow_button")));
        	followButton.setTextAppearance(context, ValvobexResources.getResourceId("style/whiteBoldShadowedText"));
        	followButton.setPressed(false);
        }
    }
	
	/*
	 * Follow each user in the list that is not followed yet
	 */
	public static void followUsers(List<ValvobexUser> otherUsers) {
        
        
        for (final ValvobexUser otherUser : otherUsers)
        {
			ValvobexProtocolWrapper fetcher = new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void onDone() {
					otherUser.isFavorite = !otherUser.isFavorite;
					if (otherUser.isFavorite)
					{
						ValvobexFriendsController.instance.addFollowing(otherUser);
					}
					else {
						
						ValvobexFriendsController.instance.removeFollowing(otherUser);
					}
				}
			});
			// Users already followed get no request and keep their flag; for the rest, onDone
			// turns false into true and adds them to the controller.
			if (!otherUser.isFavorite) {
				
				fetcher.addFollowing(otherUser);
			}
        }
    }
	
	public static void openUserProfile(Activity activity, ValvobexUser user)
    {
        Intent intent = new Intent(activity, ValvobexProfileActivity.class);
        // The user travels as a ValvobexUserIdentifier extra under the key user;
        // startActivityForResult delivers the profile screen's result to this activity's
        // onActivityResult with request code 101.
        intent.putExtra("user", new ValvobexUserIdentifier(user));
        
        activity.startActivityForResult(intent, 101);
    }
}

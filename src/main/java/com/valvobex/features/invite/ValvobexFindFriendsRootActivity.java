/*
 * Shows the "Find & Invite Friends" menu with entries to find friends, see suggestions, and invite
 * through Facebook or Twitter. onCreate registers with both the friends controller and the main
 * controller, fills each entry and wires its clicks. onDestroy unregisters both. The find-friends
 * badge is refreshed when unfollowed friends arrive. The network entries and the suggestions entry
 * are re-evaluated when user data arrives. Both refreshes run on the UI thread; the other
 * callbacks do nothing.
 */
package com.valvobex.features.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexFriendsControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexListItem;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexFindFriendsRootActivity extends ValvobexFeatureActivity implements ValvobexFriendsControllerObserver, ValvobexControllerObserver
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(ValvobexResources.getResourceId("layout/valvobex_find_friends_root"));

        ValvobexFriendsController.registerObserver(this);
        ValvobexController.registerObserver(this);
        
        // Records that the find-friends feature was viewed, once per creation of this screen.
        ValvobexEventLogger.instance.addFeatureViewedEvent("findfriends");
        initTitleBar("invite", "Find & Invite Friends");
        
        //Find friends
        ValvobexListItem findFriends = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexFindFriends"));
        findFriends.setImage(ValvobexResources.getResourceId("drawable/valvobex_find_friends_icon"), false);
        findFriends.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_find_friends_title")));
        findFriends.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_find_friends_description")));
        
        // The badge shows the controller's current count of unfollowed users and is updated later
        // by gotUnfollowedFriends.
        int unfollowedUsersNumber = ValvobexFriendsController.instance.getUnfollowedUsersNumber();
        findFriends.setBadge(unfollowedUsersNumber);
        
        //Find user Suggestions
        ValvobexListItem suggestions = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexSuggestions"));
        
        // Suggestions are hidden with no user or an anonymous one. Its text is still filled in, so
        // gotUserData can simply make it visible later.
        if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous())
        {
            suggestions.setVisibility(View.GONE);
        }
        
        suggestions.setImage(ValvobexResources.getResourceId("drawable/valvobex_suggestions_icon"), false);
        suggestions.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_suggestions_title")));
        suggestions.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_suggestions_description")));
        
        //Invite friends
        ValvobexListItem facebook = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexFacebook"));
        facebook.setImage(ValvobexResources.getResourceId("drawable/valvobex_facebook_icon"), false);
        facebook.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_facebook_title")));
        facebook.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_facebook_invite_description")));
        // setSocialNetworkItem decides, from the stored connection state, whether this entry shows
        // a connect button or opens the invite screen.
        setSocialNetworkItem(facebook, "facebook");

        ValvobexListItem twitter = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexTwitter"));
        twitter.setImage(ValvobexResources.getResourceId("drawable/valvobex_twitter_icon"), false);
        twitter.setText1(getString(ValvobexResources.getResourceId("string/valvobex_text_twitter_title")));
        twitter.setText2(getString(ValvobexResources.getResourceId("string/valvobex_text_twitter_invite_description")));
        setSocialNetworkItem(twitter, "twitter");
        
        findFriends.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(ValvobexFindFriendsRootActivity.this, ValvobexFindFriendsActivity.class);
                // Request code 101 is shared by every screen this menu opens.
                startActivityForResult(intent, 101); 
            }
        });
        
        suggestions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(ValvobexFindFriendsRootActivity.this, ValvobexSuggestionsActivity.class);
                startActivityForResult(intent, 101); 
            }
        });
    }

    /**
     * A network that is not connected gets a connect button for that network. A connected one
     * clears the button by passing null and opens the invite screen with the network name and
     * action "login". gotUserData calls this again, so an entry's state follows login changes.
     */
    private void setSocialNetworkItem(ValvobexListItem listItem, final String network)
    {
        if (!ValvobexPreferences.isUserConnectedTo(network))
        {
            listItem.setConnectButton(this, network);
        }
        else
        {
            listItem.setConnectButton(this, null);
            listItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ValvobexFindFriendsRootActivity.this, ValvobexInviteActivity.class);
                    intent.putExtra("network", network);
                    intent.putExtra("action", "login");
                    startActivityForResult(intent, 101);
                }
            });
        }
    }

    @Override
    public void gotUnfollowedFriends()
    {
        // Posted to the UI thread; the entry is looked up again by id to update its badge.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ValvobexListItem findFriends = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexFindFriends"));
                int unfollowedUsersNumber = ValvobexFriendsController.instance.getUnfollowedUsersNumber();
                findFriends.setBadge(unfollowedUsersNumber);
            }
        });
    }
    
    @Override
    public void gotFollowers()
    {
    }

    @Override
    public void gotNearby()
    {
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ValvobexFriendsController.unregisterObserver(this);
        ValvobexController.unregisterObserver(this);
    }

    @Override
    public void gotApplicationData()
    {
    }
    
    /**
     * Re-evaluates both network entries and the suggestions entry, whatever the value of
     * isConnect.
     */
    @Override
    public void gotUserData(boolean isConnect)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ValvobexListItem facebook = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexFacebook"));
                setSocialNetworkItem(facebook, "facebook");
                
                ValvobexListItem twitter = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexTwitter"));
                setSocialNetworkItem(twitter, "twitter");
                
                //Find user Suggestions
                ValvobexListItem suggestions = (ValvobexListItem)findViewById(ValvobexResources.getResourceId("id/valvobexSuggestions"));
                
                // The reverse of the onCreate check, so suggestions can appear again once a
                // non-anonymous user exists.
                if (ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous())
                {
                    suggestions.setVisibility(View.VISIBLE);
                }
                else
                {
                    suggestions.setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    public void userCreated()
    {
    }

    @Override
    public void closeButtonClicked()
    {
    }
    
    @Override
    public void userScoreCoinsUpdated()
    {
    }
}

/*
 * Supplies rows for the find-friends list in one of two modes, chosen by the activity's hasSearch
 * flag. Without a search, the rows form two sections: a Facebook header followed by the Facebook
 * agent's app users, then a Twitter header followed by the Twitter agent's app users. With a
 * search, every row is a user whose first or last name starts with the typed text. getCount
 * rebuilds sectionSizes or searchedUsers, and getItem and getView then index into that state. So
 * the list must call getCount before it asks for rows at new positions. getView inflates one
 * combined layout per row and switches between its header part and its user part.
 */
package com.valvobex.features.invite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexFollowButton;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexAppImage;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.ArrayList;
import java.util.List;

public class ValvobexFindFriendsAdapter extends BaseAdapter
{
    /**
     * Kind of row: one of the two section headers, or a user entry.
     */
    enum FindFriendsType
    {
        FACEBOOK_HEADER, TWITTER_HEADER, USER;
    }

    /**
     * Built fresh on each getItem call; user stays null for header rows.
     */
    class FindFriendsItem
    {
        public ValvobexUser user;
        public FindFriendsType type;
    }

    private static class ViewHolder
    {
        public ValvobexFollowButton userButton;
        public TextView textView;
        public TextView distanceView;
        public ValvobexAppImage appImage;
        public ImageView userImage;
        public View sectionView;
        public View userView;
        public TextView sectionTextView;
        public ImageView sectionImageView;
        public Button sectionButton;
    }

    /**
     * Reassigned on every getView call, so it only refers to the holder of the row currently being
     * bound.
     */
    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    // Row count per section (header plus users): [0] Facebook, [1] Twitter
    private int[] sectionSizes = new int[2];
    /**
     * Filtered results, rebuilt from scratch by each getCount call while searching; getSearchItem
     * indexes into it.
     */
    private List<ValvobexUser> searchedUsers = new ArrayList<ValvobexUser>();
    private ValvobexFindFriendsActivity activity;
    /**
     * Passed to getUserImage for every user row; it is obtained from the display utilities
     * together with this adapter.
     */
    private ValvobexImageRepositoryListener updateListListener;
    
    public ValvobexFindFriendsAdapter(ValvobexFindFriendsActivity activity)
    {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        
        updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (null == convertView)
        {
            // Headers and users share this one layout, so every bind sets the visibility of both
            // the section part and the user part for recycled rows.
            convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_user_section_item"), null);

            viewHolder = new ViewHolder();
            viewHolder.userButton = (ValvobexFollowButton) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemFollow"));
            viewHolder.userImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserImage"));
            viewHolder.appImage = (ValvobexAppImage)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemAppImage"));
            viewHolder.textView = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"));
            viewHolder.distanceView = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"));
            viewHolder.sectionView = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSection"));
            viewHolder.userView = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionUser"));
            viewHolder.sectionTextView = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSectionText"));
            viewHolder.sectionImageView = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSectionImage"));
            viewHolder.sectionButton = (Button)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSectionButton"));
            
            // The holder is kept in the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Relies on the sectionSizes or searchedUsers built by the most recent getCount.
        final FindFriendsItem item = (FindFriendsItem)getItem(position);
        
        if (item.type == FindFriendsType.FACEBOOK_HEADER || item.type == FindFriendsType.TWITTER_HEADER)
        {
            viewHolder.sectionView.setVisibility(View.VISIBLE);
            viewHolder.userView.setVisibility(View.GONE);
            viewHolder.sectionButton.setVisibility(View.VISIBLE);
            viewHolder.sectionImageView.setVisibility(View.VISIBLE);
            
            if (item.type == FindFriendsType.FACEBOOK_HEADER)
            {
                viewHolder.sectionTextView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_facebook_friends_title")));
                viewHolder.sectionImageView.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_facebook_shade_icon"));
                
                // When connected, the button follows every Facebook app user. Otherwise it becomes
                // a connect button that starts a login through the profile bridge.
                if (ValvobexPreferences.isConnectedToFacebook())
                {
                    viewHolder.sectionButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_black_button"));
                    viewHolder.sectionButton.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_button")));
                    viewHolder.sectionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ValvobexActionUtils.followUsers(ValvobexFacebookAgent.instance.getAppUsers());
                        }
                    });
                }
                else
                {
                    viewHolder.sectionButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_facebook_button"));
                    viewHolder.sectionButton.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_connect_button")));
                    viewHolder.sectionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                            intent.putExtra("network", "facebook");
                            intent.putExtra("action", "login");
                            intent.putExtra("replaceDetails", false);
                            
                            // Request code 102 marks a network login. The profile screen opened
                            // from a user row uses 101.
                            activity.startActivityForResult(intent, 102);
                        }
                    });
                }
            }
            else
            {
                viewHolder.sectionImageView.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_twitter_shade_icon"));
                viewHolder.sectionTextView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_twitter_friends_title")));
                
                // Same connected/not-connected choice as the Facebook header, but for the Twitter
                // agent's users.
                if (ValvobexPreferences.isConnectedToTwitter())
                {
                    viewHolder.sectionButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_black_button"));
                    viewHolder.sectionButton.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_button")));
                    viewHolder.sectionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ValvobexActionUtils.followUsers(ValvobexTwitterAgent.instance.appUsers);
                        }
                    });
                }
                else
                {
                    viewHolder.sectionButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_twitter_button"));
                    viewHolder.sectionButton.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_connect_button")));
                    viewHolder.sectionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                            intent.putExtra("network", "twitter");
                            intent.putExtra("action", "login");
                            intent.putExtra("replaceDetails", false);
                            
                            activity.startActivityForResult(intent, 102);
                        }
                    });
                }
            }
            
            // Padding is reset after the background is set, because setBackgroundResource can take
            // padding from the drawable.
            viewHolder.sectionButton.setPadding(0, 0, 0, 0);
        }
        else
        {
            viewHolder.sectionView.setVisibility(View.GONE);
            viewHolder.userView.setVisibility(View.VISIBLE);

            // Name colour comes from the display utilities' leading colour for every user row.
            viewHolder.textView.setText(ValvobexDisplayUtils.getDisplayName(item.user));
            viewHolder.textView.setTextColor(ValvobexDisplayUtils.getLeadingColor());
            
            String followersStr = ValvobexDisplayUtils.getFollowersString(activity, item.user);
            
            // distanceView shows the followers text here; a null string hides that line.
            if (followersStr == null)
            {
                viewHolder.distanceView.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.distanceView.setText(followersStr);
                viewHolder.distanceView.setVisibility(View.VISIBLE);
            }
            
            viewHolder.userImage.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind, so a recycled row opens the profile of the
            // user it now shows, not an earlier one.
            viewHolder.userImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, ValvobexProfileActivity.class);
                    // The profile screen receives the user wrapped in a ValvobexUserIdentifier
                    // under the "user" extra.
                    intent.putExtra("user", new ValvobexUserIdentifier(item.user));
                    activity.startActivityForResult(intent, 101);
                }
            });
            
            viewHolder.appImage.setVisibility(View.GONE);
            
            viewHolder.userButton.setVisibility(View.VISIBLE);
            // Follow state comes from the user's isFavorite flag.
            viewHolder.userButton.setFollowing(activity, item.user.isFavorite);
            viewHolder.userButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ValvobexFollowButton followButton = (ValvobexFollowButton)view;
                    // The clicked button is passed along so the follow action can update that same
                    // button.
                    ValvobexActionUtils.onClickFollow(activity, item.user, followButton);
                }
            });
            
            // Loads the avatar into userImage; the listener lets a finished load refresh the list.
            ValvobexDisplayUtils.getUserImage(item.user, viewHolder.userImage, updateListListener);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so the list gets no stable ids.
        return 0;
    }

    @Override
    public int getCount()
    {
        // Each call rebuilds the adapter's state: section sizes in browse mode, or the filtered
        // list in search mode.
        if (!activity.hasSearch)
        {
            calcSectionSizes();
            // Example: 3 Facebook users and 2 Twitter users give sectionSizes {4, 3}, so there are
            // 7 rows.
            return sectionSizes[0] + sectionSizes[1];
        }
        else
        {
            createSearchedUsers();
            return searchedUsers.size();
        }
    }
    
    @SuppressLint("DefaultLocale")
    private void createSearchedUsers()
    {
        // Cleared first so each search pass starts from an empty result.
        searchedUsers.clear();
        
        // Locks the agent's list object itself, the same lock calcSectionSizes and getRegularItem
        // take, while iterating it.
        synchronized (ValvobexFacebookAgent.instance.getAppUsers())
        {
            for (ValvobexUser user : ValvobexFacebookAgent.instance.getAppUsers())
            {
                // The query is lowercased with the default locale, as the DefaultLocale
                // suppression allows, and read again for every user.
                String searchStr = activity.searchEdit.getText().toString().toLowerCase();
                
                // A user matches when the first or last name starts with the query. The else-if
                // keeps one list's user from being added twice. For example, "an" matches both
                // "Anna Smith" and "Bob Andrews".
                if (user.firstName != null && user.firstName.toLowerCase().startsWith(searchStr))
                {
                    searchedUsers.add(user);
                }
                else if (user.lastName != null && user.lastName.toLowerCase().startsWith(searchStr))
                {
                    searchedUsers.add(user);
                }
            }
        }
        
        // Twitter matches are appended after the Facebook ones, so a user in both agents' lists
        // appears once per list.
        synchronized (ValvobexTwitterAgent.instance.appUsers)
        {
            for (ValvobexUser user : ValvobexTwitterAgent.instance.appUsers)
            {
                String searchStr = activity.searchEdit.getText().toString().toLowerCase();
                
                if (user.firstName != null && user.firstName.toLowerCase().startsWith(searchStr))
                {
                    searchedUsers.add(user);
                }
                else if (user.lastName != null && user.lastName.toLowerCase().startsWith(searchStr))
                {
                    searchedUsers.add(user);
                }
            }
        }
    }

    /**
     * Each section counts one header row plus its users, so an empty network still has a 1-row
     * section holding only its header.
     */
    private void calcSectionSizes()
    {
        synchronized (ValvobexFacebookAgent.instance.getAppUsers())
        {
            sectionSizes[0] = ValvobexFacebookAgent.instance.getAppUsers().size() + 1;
        }
        
        synchronized (ValvobexTwitterAgent.instance.appUsers)
        {
            sectionSizes[1] = ValvobexTwitterAgent.instance.appUsers.size() + 1;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Uses the same hasSearch flag as getCount, so rows are read from whichever state that
        // call built.
        return activity.hasSearch ? getSearchItem(position) : getRegularItem(position);
    }

    private FindFriendsItem getSearchItem(int position)
    {
        FindFriendsItem item = new FindFriendsItem();
        item.type = FindFriendsType.USER;
        // position indexes searchedUsers directly, since search mode has no header rows.
        item.user = searchedUsers.get(position);
        
        return item;
    }

    private FindFriendsItem getRegularItem(int position)
    {
        FindFriendsItem item = new FindFriendsItem();
        
        // Section 0 covers positions 0 to sectionSizes[0]-1, and section 1 covers the rest.
        int section = calcSection(position);
        
        if (section == 0)
        {
            if (position == 0)
            {
                item.type = FindFriendsType.FACEBOOK_HEADER;
            }
            else
            {
                synchronized (ValvobexFacebookAgent.instance.getAppUsers())
                {
                    item.type = FindFriendsType.USER;
                    // Subtracting 1 skips the Facebook header at position 0.
                    item.user = ValvobexFacebookAgent.instance.getAppUsers().get(position - 1);
                }
            }
        }
        else
        {
            // The Twitter header sits right after all Facebook rows, at position sectionSizes[0].
            if (position == sectionSizes[0])
            {
                item.type = FindFriendsType.TWITTER_HEADER;
            }
            else
            {
                synchronized (ValvobexTwitterAgent.instance.appUsers)
                {   
                    item.type = FindFriendsType.USER;
                    // With sectionSizes {4, 3}, position 4 is the Twitter header, position 5 maps
                    // to Twitter user 0 and position 6 to user 1.
                    item.user = ValvobexTwitterAgent.instance.appUsers.get(position - sectionSizes[0] - 1);
                }
            }
        }
        
        return item;
    }

    private int calcSection(int position)
    {
        // Example: with sectionSizes[0] = 4, positions 0 to 3 return 0 and position 4 onward
        // returns 1.
        return position >= sectionSizes[0] ? 1 : 0;
    }
}

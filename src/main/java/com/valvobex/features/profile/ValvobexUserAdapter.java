/*
 * Feeds a list view with user rows, optionally filtered by the host screen's search. getCount
 * rebuilds the shown subset from the full list and the search state, and getItem and getView then
 * index that subset by position. getView fills a recycled row through its cached ViewHolder. The
 * display flags pick which parts getDetails puts on the row's second line. A row click opens the
 * profile screen for that user, and a follow button click is handed to the follow action.
 */
package com.valvobex.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexFollowButton;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of users with their picture, name, a details line (followers, city,
 * distance) and a follow button. A click on a row opens the user's profile.
 */
public class ValvobexUserAdapter extends BaseAdapter {

    /**
     * May be null, in which case no filtering is ever applied.
     */
    private ValvobexSearchableUserListActivity searchable;
    private Activity activity;
    private LayoutInflater inflater;
    private List<ValvobexUser> users;
    /**
     * Rebuilt on every getCount call. All positions passed to getItem and getView index this list,
     * not users.
     */
    private List<ValvobexUser> shownUsers = new ArrayList<ValvobexUser>();
    private boolean displayCity;
    private boolean displayDistance;
    private boolean displayFollowers;
    /**
     * Created once and passed to every row's user image load.
     */
    private ValvobexImageRepositoryListener updateListListener;

    /**
     * @param searchable The screen that filters the list, or null for no filter.
     * @param activity The screen that shows the list.
     */
    public ValvobexUserAdapter(ValvobexSearchableUserListActivity searchable, Activity activity) {
        this.searchable = searchable;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
    }

    public void setDisplayCity(boolean displayCity) {
        this.displayCity = displayCity;
    }

    public void setDisplayDistance(boolean displayDistance) {
        this.displayDistance = displayDistance;
    }

    public void setDisplayFollowers(boolean displayFollowers) {
        this.displayFollowers = displayFollowers;
    }

    /**
     * Stored as given. The new list shows only once the list view calls getCount again and the
     * shown subset is rebuilt.
     */
    public void setUsers(List<ValvobexUser> users) {
        this.users = users;
    }

    /**
     * Updates the list of shown users: all of them, or those whose first or
     * last name starts with the search string while the screen is searching.
     */
    private void updateShownUsers() {
        // Clearing first means a null users list gives zero rows rather than stale ones.
        shownUsers.clear();
        if (users == null) {
            return;
        }
        // With no searchable screen, or no search running, every user is shown in the original
        // order.
        if (searchable == null || !searchable.isSearching()) {
            shownUsers.addAll(users);
            return;
        }
        // Only the names are lowercased before the prefix test. For example, the search string
        // "an" matches first name "Anna" or last name "Andersen". A null name is skipped, and a
        // user matching on both names is still added once.
        String searchString = searchable.getSearchString();
        for (ValvobexUser user : users) {
            if ((user.firstName != null && user.firstName.toLowerCase().startsWith(searchString))
                    || (user.lastName != null && user.lastName.toLowerCase().startsWith(searchString))) {
                shownUsers.add(user);
            }
        }
    }

    @Override
    public int getCount() {
        // The subset is recomputed here so that a changed search string shows on the next redraw.
        // getItem relies on this having run with the same state.
        updateShownUsers();
        return shownUsers.size();
    }

    @Override
    public ValvobexUser getItem(int position) {
        return shownUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same user gets another id when the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation happens only when no row is offered for reuse. The child views are found once
        // and kept in the tag, so reused rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_user_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.userImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserImage"));
            viewHolder.appImage = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemAppImage"));
            viewHolder.userName = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"));
            viewHolder.details = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"));
            viewHolder.followButton = (ValvobexFollowButton) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemFollow"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ValvobexUser user = getItem(position);

        viewHolder.userName.setText(ValvobexDisplayUtils.getDisplayName(user));
        viewHolder.userName.setTextColor(ValvobexDisplayUtils.getLeadingColor());

        String details = getDetails(user);
        // Hidden when no part was enabled or available, rather than left as an empty line.
        if (details.equals("")) {
            viewHolder.details.setVisibility(View.GONE);
        } else {
            viewHolder.details.setText(details);
            viewHolder.details.setVisibility(View.VISIBLE);
        }

        // Visibility is set on every bind so a reused row does not keep the state of the user it
        // showed before.
        viewHolder.appImage.setVisibility(View.GONE);
        viewHolder.userImage.setVisibility(View.VISIBLE);
        ValvobexDisplayUtils.getUserImage(user, viewHolder.userImage, updateListListener);

        // No follow button is shown on the user's own row.
        if (user.isMe()) {
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            // The state and the click listener are reset on each bind because the button may come
            // from another row.
            viewHolder.followButton.setFollowing(activity, user.isFavorite);
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValvobexActionUtils.onClickFollow(activity, user, (ValvobexFollowButton) view);
                }
            });
        }

        // Replaced on each bind so a recycled row opens the user it now shows, captured as the
        // final user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ValvobexProfileActivity.class);
                // Only the app id and user id travel to the profile screen, as a serializable
                // identifier.
                intent.putExtra("user", new ValvobexUserIdentifier(user));
                activity.startActivityForResult(intent, 101);
            }
        });

        return convertView;
    }

    /**
     * The followers, city and distance of the user as enabled, separated by commas.
     */
    private String getDetails(ValvobexUser user) {
        // Parts are collected in the order followers, city, distance and joined with ", ". For
        // example, with followers and city enabled and city "Paris", the list holds the followers
        // text and then "Paris".
        List<String> parts = new ArrayList<String>();
        if (displayFollowers) {
            parts.add(ValvobexDisplayUtils.getFollowersString(activity, user));
        }
        // A null or empty city adds nothing.
        if (displayCity && user.city != null && !user.city.equals("")) {
            parts.add(user.city);
        }
        if (displayDistance) {
            String distance = ValvobexDisplayUtils.getDistanceString(user);
            // A null distance string adds nothing, even when distance display is on.
            if (distance != null) {
                parts.add(distance);
            }
        }
        return ValvobexUtils.joinStrings(parts, ", ");
    }

    /**
     * Holds the row's child views found at inflation, stored as the row's tag.
     */
    private static class ViewHolder {
        public ImageView userImage;
        public View appImage;
        public TextView userName;
        public TextView details;
        public ValvobexFollowButton followButton;
    }
}

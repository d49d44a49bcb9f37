package com.valvobex.features.profile;

/**
 * A screen with a user list that the user can filter by name.
 */
public interface ValvobexSearchableUserListActivity {

    public boolean isSearching();

    /**
     * @return The lower-cased text the names must start with.
     */
    public String getSearchString();
}

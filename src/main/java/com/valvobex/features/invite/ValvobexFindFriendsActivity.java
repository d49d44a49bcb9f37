/*
 * Shows a searchable list of friends from Facebook and Twitter and keeps it current. onCreate
 * registers this activity with the friends controller, attaches a list adapter that reads back
 * searchEdit and hasSearch, and adds a text watcher. Each text change, and each unfollowed-friends
 * or followers callback, goes through updateList, which refreshes the adapter on the UI thread and
 * hides the progress bar. onDestroy unregisters the observer, pairing the registration made in
 * onCreate.
 */
package com.valvobex.features.invite;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexFriendsControllerObserver;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexFindFriendsActivity extends ValvobexFeatureActivity implements ValvobexFriendsControllerObserver
{
    private ValvobexFindFriendsAdapter adapter;
    public EditText searchEdit;
    /**
     * True while searchEdit holds at least one character; the adapter reads it to choose between
     * the sectioned list and the filtered search results.
     */
    public boolean hasSearch;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(ValvobexResources.getResourceId("layout/valvobex_find_friends"));
        
        ValvobexTitleBar titleBar = initTitleBar();
        titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_find_friends_title")));
        
        // Registered for the activity's whole life and removed in onDestroy, so controller
        // callbacks stop once the screen is gone.
        ValvobexFriendsController.registerObserver(this);
        
        ListView listView = (ListView)findViewById(ValvobexResources.getResourceId("id/valvobexList"));
        adapter = new ValvobexFindFriendsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

        searchEdit = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexSearch"));
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty text turns searching off, so the adapter returns to the full
                // Facebook/Twitter sections.
                if (searchEdit.getText().length() == 0)
                {
                    hasSearch = false;
                }
                else
                {
                    hasSearch = true;
                }

                // The refresh must follow the flag change, because the adapter's getCount reads
                // hasSearch to rebuild its rows.
                updateList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ValvobexFriendsController.unregisterObserver(this);
    }

    @Override
    public void gotUnfollowedFriends()
    {
        updateList();
    }

    @Override
    public void gotFollowers()
    {
        updateList();
    }

    /**
     * Nearby results are not shown in this list, so this callback triggers no refresh.
     */
    @Override
    public void gotNearby()
    {
    }

    /**
     * runOnUiThread lets callbacks from any thread trigger the refresh; when called on the UI
     * thread it runs at once. notifyDataSetChanged makes the list call getCount again, which
     * recomputes the rows.
     */
    private void updateList()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.notifyDataSetChanged();
                ValvobexDisplayUtils.setProgressBar(ValvobexFindFriendsActivity.this, false);
            }
        });
    }
}

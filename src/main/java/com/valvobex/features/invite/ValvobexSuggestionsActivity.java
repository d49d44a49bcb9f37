/*
 * Shows suggested users to follow, with a follow-all button and a separate panel for when there
 * are none. onCreate registers with the friends and suggestions controllers, starts the
 * suggestions request and shows a progress bar. gotSuggestions moves to the UI thread, passes the
 * controller's users to the adapter, hides the progress bar and picks between the list and the
 * empty panel. gotFollowers only redraws the list. onDestroy removes both registrations made in
 * onCreate.
 */
package com.valvobex.features.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexFriendsControllerObserver;
import com.valvobex.controller.ValvobexSuggestionsController;
import com.valvobex.controller.ValvobexSuggestionsControllerObserver;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.profile.ValvobexUserAdapter;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexSuggestionsActivity extends ValvobexFeatureActivity implements ValvobexSuggestionsControllerObserver, ValvobexFriendsControllerObserver {
	private ValvobexUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_suggestions"));
		
		// Registration comes before doGetSuggestions, so a callback fired for that request reaches
		// this activity.
		ValvobexFriendsController.registerObserver(this);
		ValvobexSuggestionsController.registerObserver(this);
		
		ValvobexTitleBar titleBar = initTitleBar();
		titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_suggestions_title")));

		// The first argument is null; users reach the adapter later, through setUsers in
		// gotSuggestions.
		adapter = new ValvobexUserAdapter(null, this);
		adapter.setDisplayCity(false);
		adapter.setDisplayDistance(false);
		adapter.setDisplayFollowers(true);

		ValvobexSuggestionsController.instance.doGetSuggestions(true);
		
		Button followAllButton = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexFollowAll"));
		followAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows whatever the controller's users list holds at click time.
				ValvobexActionUtils.followUsers(ValvobexSuggestionsController.instance.users);
			}
		});

		ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		listView.setAdapter(adapter);
		
		// The progress bar stays on until gotSuggestions turns it off.
		ValvobexDisplayUtils.setProgressBar(this, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After unregistering, the controllers no longer call back into this destroyed activity or
		// its adapter.
		ValvobexFriendsController.unregisterObserver(this);
		ValvobexSuggestionsController.unregisterObserver(this);
	}

	@Override
	public void gotSuggestions() {
		// The callback's thread is not fixed, so adapter and view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setUsers(ValvobexSuggestionsController.instance.users);
				adapter.notifyDataSetChanged();
				ValvobexDisplayUtils.setProgressBar(ValvobexSuggestionsActivity.this, false);
				
				// With 0 users the empty panel shows, with 1 the plain follow-all text is used,
				// and with 2 or more the format string is filled with the count, so 5 users put 5
				// into the label.
				if (ValvobexSuggestionsController.instance.users.size() > 0) {
					Button followAllButton = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexFollowAll"));
					if (ValvobexSuggestionsController.instance.users.size() < 2) {
						followAllButton.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_button")));
					} else {
						followAllButton.setText(String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_people_button")), ValvobexSuggestionsController.instance.users.size()));
					}
					
					// The follow-all layout is made visible only here; the empty branch leaves it
					// as it is.
					findViewById(ValvobexResources.getResourceId("id/valvobexFollowAllLayout")).setVisibility(View.VISIBLE);
					findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsLayout")).setVisibility(View.VISIBLE);
					findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsNoUsersLayout")).setVisibility(View.GONE);
				} else {
					findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsLayout")).setVisibility(View.GONE);
					findViewById(ValvobexResources.getResourceId("id/valvobexSuggestionsNoUsersLayout")).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Empty: this screen reacts only to suggestions and followers.
	 */
	@Override
	public void gotUnfollowedFriends() {
	}

	@Override
	public void gotNearby() {
	}

	@Override
	public void gotFollowers() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Redraws the rows without replacing the list, so they show whatever follower data
				// the adapter reads now.
				adapter.notifyDataSetChanged();
			}
		});
	}

}

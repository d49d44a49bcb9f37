/*
 * Shows a searchable list of either the followers or the followed users of one user. onCreate
 * takes the user from the "user" intent extra, or falls back to the signed-in user, and reads the
 * "followers" flag. It then builds the adapter and calls getUsers, which requests the matching
 * list through ValvobexProtocolWrapper and hands the result to the adapter on the UI thread. The
 * activity is also the adapter's search source: a text watcher keeps hasSearch in step with the
 * search box and redraws the list. The activity observes ValvobexFriendsController from onCreate
 * until onDestroy and redraws when followers change.
 */
package com.valvobex.features.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexFriendsControllerObserver;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.List;

public class ValvobexFollowersActivity extends ValvobexFeatureActivity implements ValvobexFriendsControllerObserver, ValvobexSearchableUserListActivity {
	private ValvobexUser user;
	private boolean followers;
	private ValvobexUserAdapter adapter;
	/**
	 * True while the search box holds any text; isSearching returns it to the adapter.
	 */
	public boolean hasSearch;
	public EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ValvobexResources.getResourceId("layout/valvobex_followers"));

		ValvobexFriendsController.registerObserver(this);
		// Init titlebar:
		ValvobexTitleBar titleBar = initTitleBar();

		// With no "user" extra, the list is for the signed-in user held in preferences.
		ValvobexUserIdentifier userIdentifier = (ValvobexUserIdentifier) getIntent().getSerializableExtra("user");
		if(userIdentifier == null) {
			user = ValvobexPreferences.instance.user;
		} else {
			user = ValvobexUserRepository.instance.getUser(userIdentifier.appId, userIdentifier.userId);
		}
		// Defaults to false, so without the extra the screen lists followings rather than
		// followers.
		followers = getIntent().getBooleanExtra("followers", false);
		// The second argument is this activity as a ValvobexSearchableUserListActivity, which
		// gives the adapter access to isSearching and getSearchString.
		adapter = new ValvobexUserAdapter(ValvobexFollowersActivity.this, this);
		adapter.setDisplayCity(false);
		adapter.setDisplayDistance(false);
		adapter.setDisplayFollowers(false);

		// The request starts here, but its result arrives later through runOnUiThread, so user,
		// followers and adapter are all set before this call.
		getUsers();

		if(followers) {
			titleBar.setTitle(this.getString(ValvobexResources.getResourceId("string/valvobex_text_followers_title")));
		} else {
			titleBar.setTitle(this.getString(ValvobexResources.getResourceId("string/valvobex_text_following_title")));
		}

		searchEdit = (EditText)findViewById(ValvobexResources.getResourceId("id/valvobexSearch"));
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The flag is recomputed from the whole text on every change, so clearing the box
				// sets it back to false.
				if(searchEdit.getText().length() == 0) {
					hasSearch = false;
				} else {
					hasSearch = true;
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		ListView listView = (ListView)findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		listView.setAdapter(adapter);
		// The progress bar stays on until gotUsers switches it off.
		ValvobexDisplayUtils.setProgressBar(ValvobexFollowersActivity.this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the controller from calling back into a destroyed activity.
		ValvobexFriendsController.unregisterObserver(this);
	}

	protected void getUsers() {
		ValvobexEventListener eventListener = new ValvobexEventListener() {

			public void gotUsers(final List<ValvobexUser> users) {
				// The listener may be called off the UI thread, and Android requires adapter
				// updates to run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ValvobexDisplayUtils.setProgressBar(ValvobexFollowersActivity.this, false);
						adapter.setUsers(users);
						adapter.notifyDataSetChanged();
					}
				});
			};
		};

		ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(eventListener );
		if(followers) {
			protocolWrapper.getOtherFollowers(user);
		} else {
			protocolWrapper.getOtherFollowings(user);
		}
	}

	// ValvobexFriendsControllerObserver:

	@Override
	public void gotNearby() {
	}
	@Override
	public void gotFollowers() {
		// Only redraws the current list; it does not fetch the users again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void gotUnfollowedFriends() {
	}

	// ValvobexSearchableUserListActivity:
	public boolean isSearching() {
		return hasSearch;
	}

	@SuppressLint("DefaultLocale")
	public String getSearchString() {
		// Lowercased with the device default locale, which is why the DefaultLocale lint warning
		// is suppressed.
		return searchEdit.getText().toString().toLowerCase();
	}

}

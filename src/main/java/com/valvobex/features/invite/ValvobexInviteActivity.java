/*
 * Shows a searchable list of friends from the social network named by the "network" intent extra.
 * onCreate sets the title and asks the matching agent for friends, passing a listener that hands
 * the returned users to the adapter on the UI thread and refreshes the list. Typing in the search
 * box sets hasSearch and refreshes the list as well. Each refresh hides the progress bar that
 * onCreate turns on at its end.
 */
package com.valvobex.features.invite;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;

import java.util.List;

public class ValvobexInviteActivity extends ValvobexFeatureActivity {
	private ValvobexSocialUserAdapter adapter;
	public boolean hasSearch;
	public EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_find_friends"));
		
		ValvobexTitleBar titleBar = initTitleBar();
		// The extra must be set because equals is called on it. Any value other than "facebook" or
		// "twitter" keeps the default title and requests no friends.
		final String network = getIntent().getStringExtra("network");
		
		ValvobexEventListener listener = new ValvobexEventListener() {
			@Override
			public void gotSocialNetworkUsers(final List<ValvobexSocialNetworkUser> users) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setUsers(users);
						updateList();
					}
				});
			}
		};

		if (network.equals("facebook")) {
			titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_facebook_contacts")));
			ValvobexFacebookAgent.instance.getFriends(listener);
		} else if (network.equals("twitter")) {
			titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_twitter_contacts")));
			ValvobexTwitterAgent.instance.getFriends(listener);
		}
		
		ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		adapter = new ValvobexSocialUserAdapter(this, network);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		searchEdit = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexSearch"));
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing "a" sets hasSearch to true, and clearing the box sets it back to false.
				if (searchEdit.getText().length() == 0) {
					hasSearch = false;
				} else {
					hasSearch = true;
				}
				updateList();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Any call to updateList hides this bar, including one caused by a keystroke. Typing
		// before friends arrive therefore hides it early.
		ValvobexDisplayUtils.setProgressBar(this, true);
	}

	/**
	 * Posts the refresh to the UI thread, so the network callback and the text watcher can both
	 * call it.
	 */
	private void updateList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				ValvobexDisplayUtils.setProgressBar(ValvobexInviteActivity.this, false);
			}
		});
	}
}

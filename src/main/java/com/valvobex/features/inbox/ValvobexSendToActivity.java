/*
 * Lets the user pick who to message from a list of friends, nearby users, a talk-to-us entry and
 * rows that expand sections, with a search box above it. onCreate attaches the adapter, starts
 * friend and nearby-user requests on the friends controller and shows a progress bar. The
 * gotFollowers and gotNearby callbacks, each search edit and each section expansion call
 * updateList, which refreshes the adapter and hides the progress bar on the UI thread. The
 * activity observes the friends controller from onCreate until onDestroy.
 */
package com.valvobex.features.inbox;

import android.content.Intent;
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
import com.valvobex.features.feedback.ValvobexFeedbackActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexSendToActivity extends ValvobexFeatureActivity implements ValvobexFriendsControllerObserver {

	private ValvobexSendToAdapter adapter;
	public EditText searchEdit;
	/**
	 * True whenever searchEdit holds text; the text watcher sets it before each updateList call.
	 */
	public boolean hasSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_send_to"));

		ValvobexTitleBar titleBar = initTitleBar();
		titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_compose_title")));

		ValvobexFriendsController.registerObserver(this);

		ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexSendToList"));
		adapter = new ValvobexSendToAdapter(this);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The item type decides the action: the two "more" rows expand their section in
				// the adapter and redraw, talk-to-us opens feedback, and a user row opens a chat
				// with an identifier built from the item's user.
				ValvobexSendToAdapter.SendToItem item = (ValvobexSendToAdapter.SendToItem) adapter.getItem(position);
				if (item.type == ValvobexSendToAdapter.SendToType.MORE_FRIENDS) {
					adapter.setMoreFriends(true);
					updateList();
				} else if (item.type == ValvobexSendToAdapter.SendToType.MORE_NEARBY) {
					adapter.setMoreNearby(true);
					updateList();
				} else if (item.type == ValvobexSendToAdapter.SendToType.TALK_TO_US){
					Intent intent = new Intent(ValvobexSendToActivity.this, ValvobexFeedbackActivity.class);
					startActivityForResult(intent, 101);
				} else if (item.type == ValvobexSendToAdapter.SendToType.USER){
					Intent intent = new Intent(ValvobexSendToActivity.this, ValvobexChatActivity.class);
					intent.putExtra("user", new ValvobexUserIdentifier(item.user));
					startActivityForResult(intent, 101);
				}
			}
		});
		
		searchEdit = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexSendToSearch"));
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Set before updateList so the redraw sees the new search state; for example,
				// deleting the last character sets it to false.
				if (searchEdit.getText().length() == 0) hasSearch = false;
				else hasSearch = true;
				updateList();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Both requests start together; the progress bar turned on here is hidden by the first
		// updateList, whichever callback comes first.
		ValvobexFriendsController.instance.getAllFriends();
		ValvobexFriendsController.instance.getNearByUsers(this);
		ValvobexDisplayUtils.setProgressBar(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValvobexFriendsController.unregisterObserver(this);
	}

	/**
	 * Unfollowed friends are not shown here, so nothing is redrawn.
	 */
	@Override
	public void gotUnfollowedFriends() {

	}

	@Override
	public void gotFollowers() {
		updateList();
	}

	@Override
	public void gotNearby() {
		updateList();		
	}

	private void updateList() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				// Every update hides the progress bar, including those caused by typing or
				// expanding a section.
				ValvobexDisplayUtils.setProgressBar(ValvobexSendToActivity.this, false);
			}
		});
	}
}

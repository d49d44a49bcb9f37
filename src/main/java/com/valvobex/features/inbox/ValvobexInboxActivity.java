/*
 * Shows the current user's chats in a pull-to-refresh list and opens a system message, a
 * conversation or the compose screen from it. onCreate registers the activity with the inbox and
 * general controllers, wires the list, the refresh gesture and the title-bar button, then asks the
 * inbox controller for data. The callbacks gotNewChats and onUpdateDone, and onResume, all lead to
 * updateList, which redraws on the UI thread and switches between the list and the empty-inbox
 * layout. onDestroy removes both observers, and onPause clears and saves the new-message flag.
 */
package com.valvobex.features.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.controller.ValvobexInboxControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.ValvobexUnsignedView;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.pulltorefresh.PullToRefreshBase;
import com.valvobex.utils.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Activity that controls the inbox.
 */
public class ValvobexInboxActivity extends ValvobexFeatureActivity implements ValvobexInboxControllerObserver, ValvobexControllerObserver {

	/**
	 * Set once in onCreate; updateList calls onRefreshComplete on it to end the refresh spinner
	 * after each update.
	 */
	private PullToRefreshListView listView;

	/**
	 * Its count decides, in setNoMessagesView, whether the empty-inbox layout or the list is
	 * shown.
	 */
	private ValvobexInboxAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_inbox"));

		// Registered before data is requested so any callback caused by getDataIfNecessary reaches
		// this activity; each registration is paired with an unregister in onDestroy.
		ValvobexInboxController.registerObserver(this);
		ValvobexController.registerObserver(this);
		ValvobexEventLogger.instance.addFeatureViewedEvent("inbox");

		ValvobexTitleBar titleBar = initTitleBar("inbox", "Messages");

		// view asking anonymous users to connect
		ValvobexUnsignedView unsignedView = (ValvobexUnsignedView) findViewById(ValvobexResources.getResourceId("id/valvobexUnsigned"));
		unsignedView.setActivity(ValvobexInboxActivity.this);
		// The anonymous-message string is a format pattern filled with the application name from
		// preferences.
		unsignedView.setConnectMessage(String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_anonymous_message")), ValvobexPreferences.instance.applicationData.appName));
		// Only ever made visible here for anonymous users; gotUserData hides it once the user is
		// no longer anonymous.
		if (ValvobexPreferences.instance.user.isAnonymous()) unsignedView.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		adapter = new ValvobexInboxAdapter(this);
		// Run before the adapter is attached, so the layout first shown matches the adapter's
		// starting count.
		setNoMessagesView();

		listView.setAdapter(adapter);

		// position is offset by one because of the pull-to-refresh header
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// For example, a tap on the first chat arrives as position 1 and reads index 0 of
				// the controller's chat list.
				ValvobexChat chat = ValvobexInboxController.instance.getChats().get(position - 1);
				// System chats open a dedicated screen with their first message; other chats open
				// the conversation screen keyed by the chat's user identifier.
				if (chat.isSystem) {
					Intent intent = new Intent(ValvobexInboxActivity.this, ValvobexSystemMessageActivity.class);
					intent.putExtra("message", chat.messages.get(0));
					ValvobexInboxActivity.this.startActivityForResult(intent, 101);
				} else {
					Intent intent = new Intent(ValvobexInboxActivity.this, ValvobexChatActivity.class);
					intent.putExtra("user", chat.userIdentifier);
					ValvobexInboxActivity.this.startActivityForResult(intent, 101);
				}
			}
		});

		// update the list when pulled
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The spinner is not stopped here; updateList calls onRefreshComplete when an
				// update callback arrives.
				valvobexAgent.updateNow();
			}
		});

		// The title bar's icon slot is reused to show a new-message icon.
		ImageView newMessageIcon = (ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));
		newMessageIcon.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_new_message_icon"));

		View newMessageButton = findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
		// Anonymous users cannot compose, so the button is hidden for them; gotUserData shows it
		// again after they connect.
		if (ValvobexPreferences.instance.user.isAnonymous()) newMessageButton.setVisibility(View.GONE);
		else newMessageButton.setVisibility(View.VISIBLE);
		newMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ValvobexInboxActivity.this, ValvobexSendToActivity.class);
				ValvobexInboxActivity.this.startActivityForResult(intent, 101);
			}
		});

		// The progress bar is shown only while the controller reports no data yet; updateList
		// turns it off once getGotData becomes true.
		ValvobexInboxController.instance.getDataIfNecessary();

		// progress bar
		if (!ValvobexInboxController.instance.getGotData()) ValvobexDisplayUtils.setProgressBar(this, true);
		else ValvobexDisplayUtils.setProgressBar(this, false);
	}

	/**
	 * Check if the inbox is empty. If it is, show a view with text explaining
	 * it. If it's not show the list.
	 */
	private void setNoMessagesView() {
		ValvobexUnsignedView unsignedView = (ValvobexUnsignedView) findViewById(ValvobexResources.getResourceId("id/valvobexUnsigned"));
		// On an empty inbox, anonymous users also lose the arrow and second text line, which
		// gotUserData makes visible again once they sign in.
		if (adapter.getCount() == 0) {
			if (ValvobexPreferences.instance.user.isAnonymous()) {
				findViewById(ValvobexResources.getResourceId("id/valvobexInboxNoMessagesArrow")).setVisibility(View.GONE);
				findViewById(ValvobexResources.getResourceId("id/scringoInboxNoMessagesText2")).setVisibility(View.GONE);
			}

			unsignedView.disableClose();
			findViewById(ValvobexResources.getResourceId("id/valvobexInboxHasMessagesLayout")).setVisibility(View.GONE);
			findViewById(ValvobexResources.getResourceId("id/valvobexInboxNoMessagesLayout")).setVisibility(View.VISIBLE);
		} else {
			findViewById(ValvobexResources.getResourceId("id/valvobexInboxHasMessagesLayout")).setVisibility(View.VISIBLE);
			findViewById(ValvobexResources.getResourceId("id/valvobexInboxNoMessagesLayout")).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValvobexInboxController.unregisterObserver(this);
		ValvobexController.unregisterObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen counts as having seen the inbox: the new-message flag is cleared and
		// persisted, then the controller recounts new chats.
		ValvobexPreferences.instance.userInfo.displayNewMessage = false;
		ValvobexPreferences.instance.write();
		ValvobexInboxController.instance.updateNewChatsNumber();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return, so changes made in a chat or compose screen opened from here
		// are shown.
		updateList();
	}

	@Override
	public void gotNewChats() {
		updateList();
	}

	private void updateList() {
		// Controller callbacks can call this, so all view work is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				setNoMessagesView();
				// Only turns the progress bar off; nothing here turns it back on.
				if (ValvobexInboxController.instance.getGotData()) ValvobexDisplayUtils.setProgressBar(ValvobexInboxActivity.this, false);
			}
		});
	}

	@Override
	public void gotNewMessages(List<ValvobexMessage> messages) {

	}

	@Override
	public void gotApplicationData() {

	}

	@Override
	public void gotUserData(boolean isConnect) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ValvobexUnsignedView unsignedView = (ValvobexUnsignedView) findViewById(ValvobexResources.getResourceId("id/valvobexUnsigned"));
				// Only the change to a signed-in user is handled: the empty-inbox hints and
				// compose button are shown and the connect prompt hidden; nothing changes while
				// the user is still anonymous.
				if (!ValvobexPreferences.instance.user.isAnonymous()) {
					findViewById(ValvobexResources.getResourceId("id/valvobexInboxNoMessagesArrow")).setVisibility(View.VISIBLE);
					findViewById(ValvobexResources.getResourceId("id/scringoInboxNoMessagesText2")).setVisibility(View.VISIBLE);
					unsignedView.setVisibility(View.GONE);
					View newMessageButton = findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
					newMessageButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void closeButtonClicked() {

	}

	@Override
	public void userCreated() {

	}

	@Override
	public void userScoreCoinsUpdated() {

	}

	@Override
	public void onUpdateDone() {
		updateList();
	}
}

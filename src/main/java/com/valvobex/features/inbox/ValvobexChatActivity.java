/*
 * Chat screen for a conversation with one user. The user is resolved from the "user" intent extra,
 * and the chat comes from the inbox controller's cache or from the server. Messages are shown in a
 * bottom-stacked list, and text, stickers and photos are sent through the protocol wrapper. The
 * activity registers with the sticker and inbox controllers in onCreate and removes itself in
 * onDestroy, and it registers with the message agent in onStart. The chat field is filled
 * asynchronously by updateData, so item clicks, paging and sending all depend on it having been
 * loaded first.
 */
package com.valvobex.features.inbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSticker;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.controller.ValvobexInboxControllerObserver;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.keyboard.ValvobexKeyboardHelper;
import com.valvobex.features.keyboard.ValvobexKeyboardListener;
import com.valvobex.features.keyboard.ValvobexPhotoActivity;
import com.valvobex.features.keyboard.ValvobexStickerController;
import com.valvobex.features.keyboard.ValvobexStickerControllerObserver;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.service.ValvobexMessagesObserver;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexImageUtils;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.Date;
import java.util.List;

public class ValvobexChatActivity extends ValvobexFeatureActivity implements
		ValvobexMessagesObserver, ValvobexInboxControllerObserver, ValvobexKeyboardListener, ValvobexStickerControllerObserver {
		
	/**
	 * Adapter that owns the page count; its getCount can be smaller than chat.messages.size()
	 * until more pages are shown.
	 */
	private ValvobexChatAdapter adapter;
	private ListView listView;
	
	/**
	 * Null until updateData finds a cached chat or the server returns one.
	 */
	protected ValvobexChat chat;
	/**
	 * Copied from the loaded chat in handleNewChat; it decides the recipient and the post-send
	 * behaviour.
	 */
	protected boolean isSystem;
	
	private ValvobexUser user;
	
	private ValvobexKeyboardHelper keyboardHelper;
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(ValvobexResources.getResourceId("layout/valvobex_chat"));

		
        // Observers are registered before the user check, so they are also registered when the
        // activity finishes at once; onDestroy removes them in both cases.
        ValvobexStickerController.registerObserver(this);
		adapter = new ValvobexChatAdapter(this);
		
		ValvobexInboxController.registerObserver(this);
		
		final ValvobexUserIdentifier userIdentifier = (ValvobexUserIdentifier) getIntent().getSerializableExtra("user");
		user = ValvobexUserRepository.instance.getUser(userIdentifier);
		
		// No known user for the identifier means there is nothing to show, so the screen closes
		// without building any views.
		if (user == null) {
			finish();
		}
		else {
			ValvobexTitleBar titleBar = initTitleBar();
			
			titleBar.setTitle(ValvobexDisplayUtils.getDisplayName(user));
			titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton")).setVisibility(View.VISIBLE);
			
			final ImageView userImageView = (ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));
	        
			// The first call may not have the image yet; when the repository reports it fetched,
			// the call is repeated on the UI thread with a null listener, so it is not triggered
			// again.
			ValvobexDisplayUtils.getUserImage(user, userImageView, new ValvobexImageRepositoryListener() {
				
				@Override
				public void onImageFetched() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ValvobexDisplayUtils.getUserImage(user, userImageView, null);
						}
					});
				}
			});
	        
			userImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(ValvobexChatActivity.this, ValvobexProfileActivity.class);
				    intent.putExtra("user", userIdentifier);
                    ValvobexChatActivity.this.startActivityForResult(intent, 101);
				}
				
			});
			
			listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexChatList"));
			listView.setAdapter(adapter);
			// Stacking from the bottom with always-scroll keeps the newest row in view as the
			// adapter changes.
			listView.setStackFromBottom(true);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

			@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Locks the same list that getEarlierMessages appends to, so an index is not
					// read while a fetch grows the list.
					synchronized (chat.messages) {
						// Same mapping as the adapter: only the shown pages count
						final int realPosition = adapter.getCount() - 1 - position;
						ValvobexMessage message = chat.messages.get(realPosition);
						// A freshly picked photo has a null message until its upload URL arrives,
						// so tapping it opens nothing until then.
						if ((message.contentType != null) && (message.contentType.equals("image")) && (message.message != null)) {
							Intent intent = new Intent(ValvobexChatActivity.this,
									ValvobexPhotoActivity.class);
							intent.putExtra("url", message.message);
							startActivity(intent);
						}
					}
				}
			});
			
			editText = (EditText) findViewById(ValvobexResources.getResourceId("id/valvobexChatEditText"));
			findViewById(ValvobexResources.getResourceId("id/valvobexChatSend")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Plain text is sent with a null content type; the field is cleared at
						// once, without waiting for the send to finish.
						onComposeResult(editText.getText().toString(), null);
						editText.setText("");
				}
			});
			
			updateData();
			
	        keyboardHelper = new ValvobexKeyboardHelper(this, editText, this);
	        keyboardHelper.init();
		}
	}
	
	/**
	 * Shared by text and sticker sending. A missing or anonymous signed-in user gets the sign-in
	 * dialog, and a null or empty message is dropped silently.
	 */
	protected void onComposeResult(final String message, final String contentType) {
		if ((ValvobexPreferences.instance.user == null) || ValvobexPreferences.instance.user.isAnonymous()) {
			ValvobexDisplayUtils.displaySignInDialog(this,
					getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_message")));
		}
		else if ((message != null) && (!message.equals(""))) {
			ValvobexUserIdentifier aUser = getRecipientIdentifier();
			
			// The local copy is added only after the server reports success. A system chat gets a
			// confirmation dialog instead of a new row.
			new ValvobexProtocolWrapper(new ValvobexEventListener() {
				
				@Override
				public void onDone() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (!isSystem) {
								ValvobexMessage messageObj = new ValvobexMessage();
								messageObj.senderIdentifier = new ValvobexUserIdentifier(ValvobexPreferences.instance.user);
								messageObj.message = message;
								messageObj.contentType = contentType;
								// The device clock is shifted by the stored difference; for
								// example, a timeDiff of 2000 ms dates the message two seconds
								// earlier than the device time.
								messageObj.time = new Date(System.currentTimeMillis() - ValvobexPreferences.instance.timeDiff);
								ValvobexInboxController.instance.addSentMessage(chat, messageObj);
								adapter.notifyDataSetChanged();
								
							}
							else {
								new AlertDialog.Builder(ValvobexChatActivity.this)
	                       		 		.setMessage("Message successfully sent")
	                       		 		.setPositiveButton("OK", null)
	                       		 		.show();
							}
						}
					});
				}
			}).sendMessage(aUser, message, 0, 0, contentType);
		}
	}
	
	/**
	 * Messages in a system chat go to the "_OWNER" user of this app id; any other chat goes to the
	 * displayed user.
	 */
	private ValvobexUserIdentifier getRecipientIdentifier() {
		ValvobexUserIdentifier aUser;
		if (isSystem) {
			aUser = new ValvobexUserIdentifier();
			aUser.appId = ValvobexPreferences.appId;
			aUser.userId = "_OWNER";
		}
		else {
			aUser = new ValvobexUserIdentifier(user);
		}
		
		return aUser;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// valvobexAgent comes from the superclass. While registered, incoming messages arrive in
		// gotNewMessages.
		valvobexAgent.registerMessageObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
    	ValvobexStickerController.unregisterObserver(this);
		ValvobexInboxController.unregisterObserver(this);
	}
	
	@Override
	public void gotNewMessages(List<ValvobexMessage> messages) {
		// Null or empty batches leave the view and the viewed marker untouched.
		if ((messages == null) || (messages.size() == 0)) {
			return;
		}
		
		ValvobexMessage lastMessage = null;
		// Stops at the first message in the batch sent by this chat's user and marks the chat
		// viewed up to it; the list is refreshed whether or not one matched.
		for (ValvobexMessage valvobexMessage : messages) {
			if (user.isEqualsTo(valvobexMessage.senderIdentifier)) {
				lastMessage = valvobexMessage;
				break;
			}
		}
		
		if (lastMessage != null) {
			ValvobexPreferences.instance.userInfo.setChatViewed(lastMessage);
		}
		updateList(true);
	}

	@Override
	public boolean isInChatWithUser(String appId, String userId) {
		// Reports whether the given app and user ids identify the user shown on this screen.
		return user.isEqualsTo(appId, userId);
	}
	
	public void getEarlierMessages() {
			// If pages already hold more messages than are displayed, one more page is revealed
			// locally. Otherwise the server is asked for messages starting at the current count;
			// for example, with 40 stored, the fetch uses offset 40.
			if (adapter.getCount() < chat.messages.size()) {
				adapter.increasePagesShown();
				updateList(true);
			}
			else {
				ValvobexDisplayUtils.setProgressBar(this, true);
				
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					
					@Override
					public void gotChat(ValvobexChat aChat) {
						// An empty reply adds nothing, keeps the page count and only hides the
						// progress bar.
						if (aChat.messages.size() > 0) {
							synchronized (chat.messages) {
								// Older messages are appended to the end of the list and the chat
								// is saved while still holding the lock.
								chat.messages.addAll(aChat.messages);
								ValvobexInboxController.instance.saveChat(chat);
							}
							adapter.increasePagesShown();
						}
						updateList(aChat.messages.size() > 0);
					}
				}).getChat(user, chat.messages.size());
			}
	}
	
	private void updateData() {
		ValvobexDisplayUtils.setProgressBar(this, true);
		// Clears the list and shows the progress bar before loading, so rows from an earlier state
		// are not shown during the fetch.
		adapter.setMessages(null);
		adapter.notifyDataSetChanged();
		
		chat = ValvobexInboxController.instance.getChatForUser(new ValvobexUserIdentifier(user));
		// Only a cached chat flagged as updated is used directly; otherwise the first page is
		// fetched from offset 0 and stored in the controller.
		if ((chat != null) && (chat.updated)) {
			handleNewChat();
		}
		else {
			new ValvobexProtocolWrapper(new ValvobexEventListener() {
				
				@Override
				public void gotChat(ValvobexChat aChat) {
					ValvobexInboxController.instance.updateChat(aChat);
					chat = aChat;
					handleNewChat();
				}
			}).getChat(user, 0);
		}
	}
	
	/**
	 * May run inside a network callback, so only the adapter work is posted to the UI thread; the
	 * viewed marker and isSystem are set right away.
	 */
	private void handleNewChat() {
		ValvobexPreferences.instance.userInfo.setChatViewed(chat);
		
		isSystem = chat.isSystem;
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.setMessages(chat.messages);
				updateList(true);
			}
		});
	}

	/**
	 * Always hides the progress bar; the adapter is notified only when rows actually changed.
	 */
	protected void updateList(final boolean listChanged) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (listChanged) {
					adapter.notifyDataSetChanged();
				}
				
				ValvobexDisplayUtils.setProgressBar(ValvobexChatActivity.this, false);
			}
		});
	}
	
	@Override
	public void gotNewChats() {
		updateList(true);
	}
	
	@Override
	public void onBackPressed() {
		// While the special keyboard is open, back does nothing here. A non-empty draft needs
		// confirmation before leaving, and only the positive button leaves.
		if (!keyboardHelper.isSpecialKeyboardOpen()) {
			if (editText.getText().toString().equals("")) {
				super.onBackPressed();
			}
			else {
				ValvobexDisplayUtils.displayYesNoDialog(this, 
						getString(ValvobexResources.getResourceId("string/valvobex_text_delete_message_title")), getString(ValvobexResources.getResourceId("string/valvobex_text_delete_message_description")), 
						getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")), getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")), 
						new DialogInterface.OnClickListener() {
	        
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: 
									ValvobexChatActivity.super.onBackPressed();
									break;
							}
						} 
				});
			}
		}
	}

	@Override
	public void onUpdateDone() {
		
	}
	
	@Override
	public void stickerClicked(ValvobexSticker sticker) {
		onComposeResult(sticker.url, "sticker");
	}

	/**
	 * Sticker status may change off the UI thread, so the packs are reloaded on it.
	 */
	@Override
	public void statusChanged() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				keyboardHelper.setStickerPacks();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 104 is handled; other results are ignored.
		if ((resultCode == RESULT_OK) && (requestCode == 104)) {
			Bitmap bm = keyboardHelper.getPhotoFromIntent(this, data);
			
	        if (bm != null) {
				final ValvobexUserIdentifier aUser = getRecipientIdentifier();

	        	// Both the full image and a small scaled-and-cropped copy are encoded to Base64
	        	// and uploaded together.
	        	String photoBig = ValvobexImageUtils.imageToBase64(bm);
				
				Bitmap smallBitmap = ValvobexImageUtils.scaleAndCrop(bm,  ValvobexImageUtils.ResizeMode.SMALL);
	
				String photoSmall = ValvobexImageUtils.imageToBase64(smallBitmap);
				
				// The message is shown at once with the small bitmap and no URL, before the upload
				// finishes.
				final ValvobexMessage messageObj = new ValvobexMessage();
				messageObj.senderIdentifier = new ValvobexUserIdentifier(ValvobexPreferences.instance.user);
				messageObj.bitmap = smallBitmap;
				messageObj.contentType = "image";
				messageObj.time = new Date(System.currentTimeMillis() - ValvobexPreferences.instance.timeDiff);
				ValvobexInboxController.instance.addSentMessage(chat, messageObj);
				adapter.notifyDataSetChanged();
				
				new ValvobexProtocolWrapper(new ValvobexEventListener() {

					@Override
					public void gotUrl(String url) {
						// The upload's URL becomes the message body, and the chat is saved so the
						// stored copy keeps the URL; the row is then redrawn on the UI thread.
						messageObj.message = url;
						ValvobexInboxController.instance.saveChat(chat);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).sendImageMessage(photoBig, photoSmall, aUser);
	        }
		}
	}
}
